package mcn.ssgdfm.com.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.util.Patterns;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Static helpers, plus a lazily created shared instance that the non-static helpers are called on.
 */
@SuppressLint("DefaultLocale")
public class CommonUtils {

	/**
	 * 커스텀 Font
	 */
	static private HashMap<String, Typeface> mTypefaceMap = new HashMap<String, Typeface>();

	static CommonUtils instance;

	private Context _context = null;

	/* 로그 출력은 비활성화되어 있음 */
	public static void log(String str)
	{
	}

	public static void log(float f)
	{
	}

	public static void log(double f)
	{
	}

	public static void log(int biInt)
	{
	}

	/**
	 * Turns the class name into a slash path, so "a.b.C" becomes "a/b/C". The result goes to
	 * log(String), whose body is empty.
	 */
	public static void log(Class<?> clazz) {

		String classPath = clazz.getName();

		String temp = "";
		int length = classPath.split("\\.").length;

		for (int i = 0; i < length; i++) {
			temp += classPath.split("\\.")[i];
			if (i < (length - 1))
				temp += "/";
		}

		log("--------------------------------> " + temp);
	}

	/**
	 * 밀리초를 시간 단위 문자열로 변환
	 *
	 * @param mSeconds
	 * @return
	 */
	public static String getHour(long mSeconds) {
		long hour = (mSeconds / 1000) / 3600;
		// Zero-padded to two digits: 7,200,000 ms gives "02".
		return String.format("%02d", hour);
	}

	public static String getMinute(long mSeconds) {
		// Gives the minutes within the current hour, zero-padded: 5,430,000 ms is 5430 s, which is
		// 1830 s past the hour, giving "30".
		long min = ((mSeconds / 1000) % 3600) / 60;
		return String.format("%02d", min);
	}

	/**
	 * DP - > PX
	 *
	 * @param context
	 * @param dp
	 * @return
	 */
	public static float pxFromDp(final Context context, final float dp) {
		return dp * context.getResources().getDisplayMetrics().density;
	}

	/**
	 * PX -> DP
	 *
	 * @param context
	 * @param px
	 * @return
	 */
	public static float dpFromPx(final Context context, final float px) {
		return px / context.getResources().getDisplayMetrics().density;
	}
	/**
	 * Drawable -> Bitmap
	 *
	 * @param drawable
	 * @return
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		// Returns the drawable's own bitmap rather than a new one, so changes to it show in the
		// drawable.
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}

		// This comes after the instanceof test, which is already false for null.
		if(drawable == null)
			return null;

		// A drawable with no intrinsic size reports -1; it is drawn into a 1 x 1 bitmap, since
		// createBitmap throws for a width or height below 1.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);

		return bitmap;
	}

	/**
	 * 정사각형으로 만드는 함수
	 *
	 * @param originalBitmap
	 * @return
	 */
	public static Bitmap  createSquareBitmap(Bitmap originalBitmap)
	{
		// The larger side becomes the square's side, and the source is centred on white, so
		// 300x200 gives 300x300 drawn at top 50. Offsets are integer-divided first, so 300x199 is
		// drawn at top 50 with one extra white row at the bottom.
		int squareBitmapWidth = 0;
		Bitmap  squareBitmap;
		Canvas  squareCanvas;

		/** 가로 세로 중 큰 길이를 정사각형 비트맵의 한변 길이로 만든다. */
		squareBitmapWidth =  Math.max(originalBitmap.getWidth(), originalBitmap.getHeight());

		/** 정사각형 만들기 */
		squareBitmap =  Bitmap.createBitmap(squareBitmapWidth, squareBitmapWidth, Bitmap.Config.ARGB_8888);
		squareCanvas =  new Canvas(squareBitmap);

		/** 캔버스에 흰색으로 채운다 */
		squareCanvas.drawColor(Color.WHITE);

		/** 그려질 좌표 계산(가운데 위치하기 위한 계산) */
		float left = (squareBitmapWidth - originalBitmap.getWidth()) / 2;
		float top = (squareBitmapWidth - originalBitmap.getHeight()) / 2;

		/** 만들어진 정사각형 비트맵에 기존 이미지를 그린다. */
		squareCanvas.drawBitmap(originalBitmap, left, top, null);

		return  squareBitmap;
	}

	/**
	 * sdcard에 bitmap을 저장
	 *
	 * @param bitmap
	 *            이미지를 저장하기 위한 Bitmap
	 * @param dirName
	 *            외부 저장소 아래 디렉터리 이름
	 * @param filename
	 *            ="1.jpeg"
	 */
	public static String saveBitmapToSdCard(Bitmap bitmap, String dirName, String filename, Bitmap.CompressFormat compressFormat) {

		OutputStream outStream = null;

		File dir;
		File file=null;

		// Writes under the external storage root. mkdir creates only the last directory level, so
		// dirName must not need missing parents. Null is returned when creating or writing the
		// file failed.
		String external = Environment.getExternalStorageDirectory().toString();

		dir = new File(external, dirName);
		if (!dir.exists()){
			dir.mkdir();
		}

		file = new File(dir, filename);

		try {
			file.createNewFile();
			outStream = new FileOutputStream(file);
			// Quality 100 is the maximum for JPEG and WEBP; PNG ignores it.
			if (!bitmap.compress(compressFormat, 100, outStream)) {
				return null;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		finally {
			try {
				if (outStream != null) {
					outStream.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}

		}

		return file.getAbsolutePath();
	}

	/**
	 * string 배열 생성
	 *
	 * @param str
	 * @return
	 */
	public static String[] splitToArray(String str,String key)
	{
		// Keys without their own branch are used as a regular expression as given. Only "$" skips
		// the trim. String.split drops trailing empty pieces, so "a,b,," gives two elements.
		String[] arr;
		if(key.equals(".")){
			arr = str.trim().split("\\.");
		}else if(key.equals(",")){
			arr = str.trim().split("\\,");
		}
		else if(key.equals("\r\n")){
			arr = str.trim().split("\\"+"\r\n");
		}
		else if(key.equals("$")){
			arr = str.split("[$]");
		}
		else if(key.equals("/")){
			arr = str.trim().split("\\/");
		}
		else{
			arr = str.trim().split(key);
		}
		return arr;
	}

	/**
	 * 1000자리 수 형태 만들기
	 *
	 * @param str
	 * @return
	 */
	public String getDecimalFormat(long str)
	{
		// Groups by thousands, so 1234567 gives "1,234,567"; the separator follows the default
		// locale.
		DecimalFormat decform = new DecimalFormat("###,###");
		return decform.format(str);
	}

	/**
	 * 1000자리 수 형태 만들기 (숫자가 아니면 "0")
	 *
	 * @param str
	 * @return
	 */
	public static String getDecimalFormat(String str)
	{
		// Null or empty input gives "". Commas are stripped before parsing, so "1,234" and "1234"
		// both give "1,234". Anything that does not parse as a long gives "0".
		if(str == null)
			return "";

		try {
			if(str.equals(""))
				return "";

			long data = Long.parseLong(str.replaceAll(",", ""));
			DecimalFormat decform = new DecimalFormat("###,###");
			return decform.format(data);
		}
		catch (Exception e)
		{
			return "0";
		}
	}

	/**
	 * 주어진 폭에 맞게 줄바꿈을 넣는다
	 *
	 * @param paint
	 * @param text
	 * @param width
	 * @return
	 */
	public String breakText(Paint paint, String text, int width){
		// Cuts the text into pieces that fit within width pixels, joins them with newlines, then
		// drops the trailing newline. Empty text gives an empty string.
		String str = "";

		StringBuilder builder = new StringBuilder();

		int pos;

		do{
			pos = paint.breakText(text, true, width, null);
			if(pos > 0){
				builder.append(text.substring(0, pos));
				builder.append("\n");
				text = text.substring(pos);
			}
		}while(pos > 0);

		str = builder.toString();

		return builder.length() == 0 ? str : str.substring(0, (builder.length()-1));
	}

	/**
	 * 숫자를 두자리로 만들기 (시간관련 setText위해)
	 *
	 * @param num
	 * @return
	 */
	public String getTwoDecimalFormat(String num){
		// Pads single digits, so "5" gives "05" and "12" stays "12". Non-numeric input throws
		// NumberFormatException to the caller.
		if(num.equals(""))
			return "";
		else {
			int n = Integer.parseInt(num.replaceAll(",",""));
			if(n<10)
				return "0"+n;
			else
				return n+"";
		}
	}

	/**
	 * 숫자 세자리마다 , 넣기
	 *
	 * @param str
	 * @return
	 */
	public String getWonFormat(String str)
	{
		// Unlike the static getDecimalFormat, zero gives "", and a value that does not parse
		// throws instead of returning "0".
		if(str == null)
			return "";

		if(str.equals(""))
			return "";

		long data = Long.parseLong(str.replaceAll(",", ""));

		DecimalFormat decform = new DecimalFormat("###,###");
		String rst = decform.format(data);
		if(rst.equals("0"))
			return "";
		else
			return ""+rst;
	}

	/**
	 * 문자열의 Null값을 처리한다.
	 *
	 * @param nvTemp1
	 * @param nvTemp2
	 * @return
	 */
	public String getNullToString(String nvTemp1, String nvTemp2){
		if(nvTemp1 == null)
			return nvTemp2;

		return nvTemp1;
	}

	/**
	 * String의 Null 처리
	 * @param str
	 * @return 널이면 "", 아니면 "null"을 "-"로 바꾼 str 리턴
	 */
	public static String nullProcess(String str)
	{
		if(str == null){
			return "";
		}
		else
		{
			// Replaces every occurrence, even inside words: "nullable" becomes "-able".
			return str.replaceAll("null", "-");
		}
	}

	/**
	 * 휴대폰 전화번호 형식체크 (010, 011, 016, 017, 018, 019)
	 * 예, 010-000-0000 , 010-0000-0000
	 *
	 */
	public static boolean isValidCellPhoneNumber(String str)
	{
		/* 휴대폰 전화번호 검증 string */
		String regex = "^\\s*(010|011|016|017|018|019)(-|\\)|\\s)*(\\d{3,4})(-|\\s)*(\\d{4})\\s*$";

		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(str);
		return m.matches();
	}

	/**
	 * 이메일 형식체크
	 *
	 * @param email
	 * @return
	 */
	public boolean checkEmail(String email){
		if(Patterns.EMAIL_ADDRESS.matcher(email).matches() == false)
			return false;
		else
			return true;
	}

	/**
	 * 유효성검사
	 * -> 영문과 숫자만 입력.
	 *
	 * @param str
	 * @return
	 */
	public boolean checkFormValid(String str){
		// The pattern alone accepts "", so the length check is what rejects empty input.
		boolean isOnlyAlphaDigit = Pattern.matches("^[a-zA-Z0-9]*$", str);
		return (str.length() > 0) && isOnlyAlphaDigit;
	}

	/**
	 * 비트맵 가운데를 주어진 크기로 자르기
	 *
	 * @param src
	 * @param w
	 * @param h
	 * @return
	 */
	public Bitmap cropCenterBitmap(Bitmap src, int w, int h)
	{
		// Returns src itself when both sides are already smaller. Otherwise it crops the centre
		// and keeps whole any side smaller than the target. Cropping 400x300 to 200x200 starts at
		// x 100, y 50.
		if(src == null)
			return null;

		int width = src.getWidth();
		int height = src.getHeight();

		if(width < w && height < h)
			return src;

		int x = 0;
		int y = 0;

		if(width > w)
			x = (width - w) / 2;

		if(height > h)
			y = (height - h) / 2;

		int cw = w;
		int ch = h;

		if(w > width)
			cw = width;

		if(h > height)
			ch = height;

		return Bitmap.createBitmap(src, x, y, cw, ch);
	}

	/**
	 * Bitmap 형식을 ByteArray로 변환
	 *
	 * @param bitmap
	 * @return
	 */
	public byte[] getBitmapToByteArray(Bitmap bitmap)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// JPEG has no alpha channel, so transparent pixels do not survive.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * API Level 11 이상인지 체크
	 *
	 * @return
	 */
	public boolean getAvailableVersion(){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			return true;
		else
			return false;
	}

	/**
	 * 날짜에서 요일만 구하기
	 *
	 * @param beforeDate
	 * @param format
	 * @return
	 */
	public String getDateDay(String beforeDate, String format)
	{
		String rstDay = "";

		try {

			// Parse errors and a null date are caught, leaving "" as the result. The format
			// pattern must match beforeDate.
			SimpleDateFormat formatter = new SimpleDateFormat(format);
			Date date = formatter.parse(beforeDate);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);

			switch( calendar.get(Calendar.DAY_OF_WEEK)){

				case Calendar.MONDAY:
					rstDay="월";
					break;
				case Calendar.TUESDAY:
					rstDay="화";
					break;
				case Calendar.WEDNESDAY:
					rstDay="수";
					break;
				case Calendar.THURSDAY:
					rstDay="목";
					break;
				case Calendar.FRIDAY:
					rstDay="금";
					break;
				case Calendar.SATURDAY:
					rstDay="토";
					break;
				case Calendar.SUNDAY:
					rstDay="일";
					break;

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return rstDay;
	}

	/**
	 * 비트맵 리사이즈
	 *
	 * 원본 이미지의 가로,세로 비율을 유지하면서 전체 이미지의 크기를 정하는 함수
	 *
	 * @param src
	 * @param reSize
	 * @return
	 */
	public Bitmap resizeBitmapImage(Bitmap src, int reSize)
	{
		// The longer side is capped at reSize, keeping the ratio: 2000x1000 with 500 gives
		// 500x250. A square image takes the height branch. Images already within the limit keep
		// their size.
		int width = src.getWidth();
		int height = src.getHeight();
		float rate = 0.0f;

		if(width > height)
		{
			if(reSize < width)
			{
				rate = reSize / (float) width;
				height = (int) (height * rate);
				width = reSize;
			}
		}
		else
		{
			if(reSize < height)
			{
				rate = reSize / (float) height;
				width = (int) (width * rate);
				height = reSize;
			}
		}

		return Bitmap.createScaledBitmap(src, width, height, true);
	}

	/**
	 * 바이트 배열을 16진수 문자열로 변환
	 *
	 * @param bytes
	 * @return
	 */
	public static String bytesToHexString(byte[] bytes ) {
		StringBuffer hexString = new StringBuffer();

		for ( int i = 0; i < bytes.length; i++ ) {
			// Masking with 0xFF stops sign extension, so -1 gives "ff". Single digits are padded,
			// so 10 gives "0a".
			String hex = Integer.toHexString( 0xFF & bytes[i] );
			if ( hex.length() == 1 ) {
				hexString.append('0');
			}
			hexString.append( hex );
		}

		return hexString.toString();
	}

	/* status가 0이면 레이아웃을 보이고, 아니면 숨긴다 */
	public static void setInfoView(int status, RelativeLayout info_seller_bcri_rl, ImageView return_info_iv, int detail_info_txt){

		// Only the first two arguments are read.
		if(status == 0){
			info_seller_bcri_rl.setVisibility(View.VISIBLE);
			return;
		}

		info_seller_bcri_rl.setVisibility(View.GONE);
	}

	/**
	 * Common Functions
	 */
	//싱글톤
	public static CommonUtils shared()
	{
		synchronized (CommonUtils.class)
		{
			// The field is set only here and is read again after the lock is released.
			if(instance == null)
			{
				instance = new CommonUtils();
			}
		}

		return instance;
	}

	public CommonUtils init(Context context)
	{
		// Sets the context on this object but returns the shared instance, so it is meant to be
		// called as shared().init(...).
		_context = context;
		return instance;
	}

	/**
	 * yyyy-MM-dd 00:00:00 -> yyyy.MM.dd
	 */
	public static String getDate(String date)
	{
		// "2014-06-04 10:00:00" gives "2014.06.04". A null date makes equals throw, and the catch
		// turns that into "".
		String dt = "";

		try {
			if(date.equals(""))
				return dt;

			String[] arr = date.split(" ");
			dt = arr[0];
			dt = dt.replaceAll("-", ".");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return dt;
	}


	/**
	 * yyyy-MM-dd 날짜 형식에서만 사용가능
	 * yyyy-MM-dd 00:00:00 -> yyyy.mm.dd
	 */
	public static String getDateWithDay(String date)
	{
		// Gives the same result as getDate but has no try, so null throws to the caller.
		String dt = date;
		dt = dt.replaceAll("-", ".");
		String[] arr = dt.split(" ");

		return arr[0];
	}

	/**
	 * yyyy-MM-dd 날짜 형식에서만 사용가능
	 * yyyy-MM-dd 00:00:00 -> yyyy.mm.dd 00:00:00
	 */
	public static String getDateWithTime(String date)
	{
		String dt = date;
		// Every dash is replaced, not only those in the date part.
		dt = dt.replaceAll("-", ".");
		return dt;
	}

	/**
	 * 현재 날짜부터 2014.06.04까지 남은 일수 구하기 (지났으면 0)
	 *
	 * @return
	 */
	public static String getDday() {
		String ddayStr = "";
		Calendar today = Calendar.getInstance();

		long today_var = today.getTimeInMillis();

		// Calendar months are zero-based, so 05 is June. The time of day is kept from now and the
		// division truncates, so less than a full day left gives 0.
		today.set(2014, 05, 04);
		long dday_var = today.getTimeInMillis();

		long day = (dday_var - today_var)/(24*60*60*1000);
		if(day <= 0){
			day = 0;
		}

		ddayStr = day+"";

		return ddayStr;
	}

	public static String getMarketVersion(String pkgName)
	{
		log("getMarketVersion > packageName:" + pkgName);

		String version = null;
		try
		{
			// This is a blocking network call. On Android the main thread rejects it with
			// NetworkOnMainThreadException, which this catch does not cover. Returns null if no
			// element with itemprop softwareVersion is found.
			Document doc = Jsoup.connect("https://play.google.com/store/apps/details?id=" + pkgName).get();


			log("getMarketVersion > document:" + doc);

			Elements Version = doc.select(".content");


			log("getMarketVersion > Version:" + Version);

			for (Element v : Version)
			{
				if (v.attr("itemprop").equals("softwareVersion"))
				{
					version = v.text().trim();
					break;
				}
			}

		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return version;
	}

	public static String getMarketVersionFast(String pkgName)
	{
		String data = "";
		try
		{
			URL url = new URL("https://play.google.com/store/apps/details?id=" + pkgName);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			if (conn == null)
			{
				return null;
			}
			// Only the connect timeout is set; reads use the connection's default.
			conn.setConnectTimeout(5000);
			conn.setUseCaches(false);

			conn.setDoInput(true);
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				for (;;)
				{
					String line = br.readLine();
					if (line == null) break;
					data = data + line;
				}
				br.close();
			}
			conn.disconnect();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return null;
		}

		String startToken = "softwareVersion\">";
		String endToken = "<";
		int index = data.indexOf(startToken);

		if (index == -1) return null;

		// Takes up to 100 characters after the token and cuts at the first '<'; without a '<'
		// among them there is no version.
		data = data.substring(index + startToken.length(), Math.min(index + startToken.length() + 100, data.length()));
		if (data.indexOf(endToken) == -1) return null;
		data = data.substring(0, data.indexOf(endToken)).trim();

		return data;
	}

	/**
	 * Only NameNotFoundException is treated as not installed.
	 */
	public static boolean isAppInstalled(Context context, String pkgName)
	{
		log("isAppInstalled: pkgName:" + pkgName);

		boolean installed = false;
		try
		{
			context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
			installed = true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			installed = false;
			e.printStackTrace();
		}
		return installed;

	}

	public static boolean isPackageInstalled(Context context, String pkgName)
	{
		PackageManager pm = context.getPackageManager();
		log("isPackageInstalled: packageManager:" + pm);

		// A package with no launch intent counts as not installed.
		Intent intent = pm.getLaunchIntentForPackage(pkgName);
		log("isPackageInstalled: intent:" + intent);

		if (intent == null) return false;

		List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		log("isPackageInstalled: list.size():" + list.size());

		return list.size() > 0;
	}

	public static final int getColor(Context context, int id) {
		int version = android.os.Build.VERSION.SDK_INT;
		if (version >= Build.VERSION_CODES.M) {
			return ContextCompat.getColor(context, id);
		} else return context.getResources().getColor(id);
	}

	public static boolean checkUrlFormat(String link) {
		boolean bResult = false;

		Pattern urlPattern = Pattern.compile(
				"((https?|ftp|gopher|telnet|file):((//)|(\\\\))+[\\w\\d:#@%/;$()~_?\\+-=\\\\\\.&]*)",
				Pattern.CASE_INSENSITIVE);
		Matcher matcher = urlPattern.matcher(link);
		int matchStart;
		int matchEnd;
		List<String> list = new ArrayList<String>();


		while(matcher.find()) {

			matchStart = matcher.start(0);
			matchEnd = matcher.end(0);
			list.add( link.substring(matchStart, matchEnd) ) ;

		}

		if ( list.size() >0 )
			bResult = true;
		return bResult;
	}

	public static String getJsonValue(JSONObject json, String key, String value)
	{
		try
		{
			// A missing key keeps the given default. org.json returns a JSON null as the string
			// "null", which is mapped to "". A null default with a missing key throws at equals,
			// and the catch then returns null.
			if (json.has(key)) value = json.getString(key);
			if (value.equals("null")) return "";
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		return value;
	}

	public static int getJsonValue(JSONObject json, String key, int value)
	{
		// An empty key is replaced by "0", so the lookup uses the key "0".
		if (key.equals("")) key = "0";

		try
		{
			if (json.has(key)) value = json.getInt(key);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		return value;
	}

	public static float getJsonValue(JSONObject json, String key, float value)
	{
		try
		{
			// A missing key, or a value that cannot be read as a number, keeps the given default.
			if (json.has(key))
			{
				value = (float) json.getDouble(key);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		return value;
	}

	public static boolean getJsonValue(JSONObject json, String key, boolean value) {
		try {
			if (json.has(key))
			{
				value = json.getBoolean(key);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return value;
	}

	/**
	 * 문자열에서 '-' 제거
	 * @param value
	 * @return
	 */
	public String removeDash(String value) {
		if (value == null) {
			return "";
		}
		return value.replaceAll("-", "");
	}
	
	@SuppressLint("NewApi")
	public static Point screenSize(Context context) {
        Point point = new Point();
        Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
 
        // getRealSize includes the system bars, so from API 17 on the result is the full physical
        // size. Older devices get only the app area.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(point);
        } else {
            display.getSize(point);
        }
 
        return point;
    }

	public String getLimitName(String str, int lim){
		if(str == null)
			return "";
		// "..." is added after lim characters, so the result can be lim + 3 long.
		if(str.length() > lim){
			return str.substring(0, lim) + "...";
		}else{
			return str;
		}
	}

	/**
	 * URI 타고 올때 / 이나 : 이 들어가는 부분 UTF-8의 형태로 고쳐줌
	 * @param str
	 * @return
	 */
	public String getUriDecoding(String str){
		if(str==null)
			return "";
		if(str.equals(""))
			return "";
		try {
			// URL-encodes despite the name: "a/b c" becomes "a%2Fb+c".
			str = URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return str;
	}
	
	public static String getAppVersionName(Context context)
    {
        try
        {
            String packageName = context.getPackageName();

            return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // Looking up the app's own package is not expected to fail; if it does, the error
            // becomes unchecked.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

	public static String getVersion(Context appContext) {
        // This value is kept when the lookup fails.
        String strVersionName = "1.0.0";
        try {
            PackageManager pm = appContext.getPackageManager();
            PackageInfo info = pm.getPackageInfo(appContext.getPackageName(), 0);
            strVersionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // 버전을 못 가져오면 기본값 사용
        }

        return strVersionName;
    }
	
	/**
	 * A version name as one number, so that names compare part by part: each of the first three
	 * parts takes three digits, "1.10" gives 1010000 and "1.9.0" gives 1009000.
	 */
	public static int getVersionNumber(String versionName)
	{
		String[] sections = splitToArray(versionName, ".");
		int number = 0;
		for (int i = 0; i < 3; i++)
		{
			number = number * 1000 + (i < sections.length ? Integer.parseInt(sections[i].trim()) : 0);
		}
		return number;
	}

	public static boolean getAppUpdate(final String currentVersion, final String newestVersion)
	{
		// Only the first two numeric parts can return true; a difference in the third alone
		// returns false. Unless an earlier part decides, both strings need three numeric parts, or
		// parsing and indexing throw. A higher installed major part returns false at once.
		if (currentVersion.equals(newestVersion)) return false;
		
		log("current : " + currentVersion + ", newest : " + newestVersion);
		
		String[] currentSection = splitToArray(currentVersion, ".");
		String[] versionSection = splitToArray(newestVersion, ".");
		
		int currentMain = Integer.parseInt(currentSection[0]);
		int versionMain = Integer.parseInt(versionSection[0]);
		
		if (currentMain < versionMain)
		{
			return true;
		}
		if (currentMain > versionMain)
		{
			return false;
		}
		
		int currentSub = Integer.parseInt(currentSection[1]);
		int versionSub = Integer.parseInt(versionSection[1]);
		
		if (currentSub < versionSub)
		{
			return true;
		}
		
		int currentSub2 = Integer.parseInt(currentSection[2]);
		int versionSub2 = Integer.parseInt(versionSection[2]);
		
		// 세번째 자리만 다른 경우는 업데이트로 보지 않음
		if (currentSub2 < versionSub2)
		{
		}
		
		return false;	
	}
	
	public static boolean compulsionUpdateCheck(Context context, String updateVer)
	{
		// Throws RuntimeException if the app's own version cannot be read.
		String appVer = getAppVersionName(context);
		
		return getAppUpdate(appVer, updateVer);
	}

	/**
	 * 커스텀 폰트
	 *
	 * @param context
	 * @param path
	 *            - 폰트 경로
	 *            ex) assets/[path]
	 *
	 *            [path] - 폰트이름을 포함
	 * @return
	 */
	public static Typeface getTypeface(Context context, String path) {
		// Exception 발생시 return 되는 변수
		Typeface typeface = null;

		if (mTypefaceMap == null) {
			mTypefaceMap = new HashMap<String, Typeface>();
		}

		// Cached by asset path. Failed loads are not cached, so they are retried on the next call
		// and return null again.
		if (mTypefaceMap.containsKey(path)) {
			typeface = mTypefaceMap.get(path);
		}

		if (typeface == null) {
			try {
				typeface = Typeface.createFromAsset(context.getAssets(), path);

			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (typeface != null) {
			mTypefaceMap.put(path, typeface);
		}

		return typeface;
	}

	private String getProcessOld() throws Exception
	{
		return null;
	}
}
