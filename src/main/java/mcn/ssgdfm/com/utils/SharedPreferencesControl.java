/*
 * Stores typed values in one private SharedPreferences file: each value is turned into text,
 * encrypted with password-based MD5/DES, Base64 encoded and saved as a string, and reads reverse
 * that path. Callers get the single instance from shared() and then pass a Context to init().
 * Until that happens, reads return their default or an empty string, while removes and saves need
 * the Context to be set. The device's ANDROID_ID is the salt, so a value decrypts only while that
 * ID matches the one used when it was written.
 */
package mcn.ssgdfm.com.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public class SharedPreferencesControl
{
	/**
	 * Created lazily by shared(); init() returns this field rather than the receiver.
	 */
	static SharedPreferencesControl sInstance;
	
    public static final String SHARED_PREFERENCES = "SSGDFS_CNmShared";
    
    protected static final String CHARSET_NAME = "utf-8";

    /**
     * Password given to PBEKeySpec by both encrypt and decrypt, so changing it leaves every stored
     * value unreadable.
     */
    private static final char[] SEKRIT = "PLACEHOLDER_SECRET".toCharArray();

    private Context mContext = null;

    /**
     * A null input encrypts an empty byte array, and any cryptographic or encoding failure is
     * rethrown as a RuntimeException.
     */
    protected String encrypt(String data){
        try {
            byte[] bytes = null;
            
            if(data != null)
            	bytes = data.getBytes(CHARSET_NAME);
            else
            	bytes = new byte[0];

            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
            SecretKey key = factory.generateSecret(new PBEKeySpec(SEKRIT));

            Cipher cipher = Cipher.getInstance("PBEWithMD5AndDES");

            // The ANDROID_ID bytes become the PBE salt with an iteration count of 20; decrypt must
            // use the same salt and count to recover the text.
            String androidID = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            cipher.init(Cipher.ENCRYPT_MODE, key, new PBEParameterSpec(androidID.getBytes(CHARSET_NAME), 20));

            // NO_WRAP keeps the Base64 output on a single line with no trailing newline.
            return new String(Base64.encode(cipher.doFinal(bytes), Base64.NO_WRAP), CHARSET_NAME);

        } catch (Exception e){ throw new RuntimeException(e); }
    }
    
    /**
     * Reverses encrypt: it Base64-decodes the text, decrypts with the same key, salt and count,
     * then decodes UTF-8. A wrong salt or corrupted text surfaces as a RuntimeException.
     */
    protected String decrypt(String data){
        try {
            byte[] bytes = null;
            
            if(data != null)
            	bytes = Base64.decode(data, Base64.DEFAULT);
            else
            	bytes = new byte[0];

            // We're using Password Based Encryption with MD5 and DES
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
            SecretKey key = factory.generateSecret(new PBEKeySpec(SEKRIT));

            Cipher cipher = Cipher.getInstance("PBEWithMD5AndDES");

            String androidID = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            cipher.init(Cipher.DECRYPT_MODE, key, new PBEParameterSpec(androidID.getBytes(CHARSET_NAME), 20));

            return new String(cipher.doFinal(bytes), CHARSET_NAME);

        } catch (Exception e){ throw new RuntimeException(e); }
    }
    
    public Context getContext()
    {
    	return mContext;
    }
    
    /**
     * Returns an empty string both when there is no Context and when the key is absent, so the two
     * cases cannot be told apart.
     */
    public String getPreferences(String key)
    {
    	if(mContext == null)
    		return "";
    	
    	String ret = null;
    	
        SharedPreferences settings = mContext.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        String value = settings.getString(key, null);
        
        if (value != null){
        	ret = decrypt(value);
        }
        else{
        	ret = "";
        }
    	
    	return ret;
    }
    
    public String getPreferences(String key, String defaultValue)
    {
    	if(mContext == null)
    		return defaultValue;
    	
        if (mContext.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE) == null)
        	return defaultValue;
    	
        SharedPreferences settings = mContext.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        String value = settings.getString(key, null);
        
        if (value != null){
        	return decrypt(value);
        }
    	
    	return defaultValue;
    }
    
    /**
     * Boolean.parseBoolean gives true only for "true" in any letter case; any other decrypted text
     * gives false.
     */
    public boolean getPreferences(String key, boolean defaultValue)
    {
    	if(mContext == null)
    		return defaultValue;
    	
        if (mContext.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE) == null)
        	return defaultValue;
    	
        SharedPreferences settings = mContext.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        String value = settings.getString(key, null);
        
        if (value != null){
        	
        	return Boolean.parseBoolean(decrypt(value));
        }
    	
    	return defaultValue;
    }
    
    /**
     * The decrypted text must parse as a float: "5" saved by the int overload reads back as 5.0,
     * but "true" throws NumberFormatException.
     */
    public float getPreferencesWithFloat(String key, float defaultvalue)
    {
    	if(mContext == null)
    		return defaultvalue;
    	
		float ret = 0;
		
        SharedPreferences settings = mContext.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        String value = settings.getString(key, null);
        
        if (value != null){
        	ret = Float.parseFloat(decrypt(value));
        }
        else{
        	ret = defaultvalue;
        }
    	
		return ret;
    }
    
    /**
     * Integer.parseInt rejects decimal text, so a key saved as 1.5 through the float or double
     * overload throws here.
     */
    public int getPreferencesWithInteger(String key, int defaultvalue)
    {
    	if(mContext == null)
    		return defaultvalue;
    	
		int ret = 0;
		
        SharedPreferences settings = mContext.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        String value = settings.getString(key, null);
        
        if (value != null){
        	ret = Integer.parseInt(decrypt(value));
        }
        else{
        	ret = defaultvalue;
        }
    	
		return ret;
    }
    
    /**
     * Must follow shared(). The Context is stored on this object, and the shared instance is
     * returned for chaining.
     */
    public SharedPreferencesControl init(Context context){
    	
    	mContext = context;
    	
    	return sInstance;
    }
    
    /**
     * Clears every key in this file, and commit() writes the change synchronously.
     */
    public void removeAllPreferences(){
    	
    	SharedPreferences settings = mContext.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = settings.edit();
    	
    	editor.clear();
    	editor.commit();
    }
    
    public void removePreferences(String key){
    	
    	SharedPreferences settings = mContext.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = settings.edit();
    	
    	editor.remove(key);
    	editor.commit();
    }
    
    /**
     * value+"" stores text such as "2.5", which getPreferencesWithFloat can read back, at float
     * precision.
     */
    public void savePreferences(String key, double value){
    	
    	SharedPreferences settings = mContext.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
    	
    	SharedPreferences.Editor editor = settings.edit();
    	
    	String encryptedValue = encrypt(value+"");
    	
    	editor.putString(key, encryptedValue);
		
    	editor.commit();
    }
    
    public void savePreferences(String key, float value){
    	
    	SharedPreferences settings = mContext.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
    	
    	SharedPreferences.Editor editor = settings.edit();
    	
    	String encryptedValue = encrypt(value+"");
    	
    	editor.putString(key, encryptedValue);
		
    	editor.commit();
    }
    
    public void savePreferences(String key, int value){
    	
    	SharedPreferences settings = mContext.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
    	
    	SharedPreferences.Editor editor = settings.edit();
    	
    	String encryptedValue = encrypt(value+"");
    	
    	editor.putString(key, encryptedValue);
		
    	editor.commit();
    }

    /**
     * A null value is stored as the encryption of empty bytes and later reads back as "".
     */
    public void savePreferences(String key, String value){
    	
    	SharedPreferences settings = mContext.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
    	
    	SharedPreferences.Editor editor = settings.edit();
    	
    	String encryptedValue = encrypt(value);
    	
    	editor.putString(key, encryptedValue);
		
    	editor.commit();
    }
    
    public void savePreferences(String key, boolean value){
    	
    	SharedPreferences settings = mContext.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
    	
    	SharedPreferences.Editor editor = settings.edit();
    	
    	String encryptedValue = encrypt(value+"");
    	
    	editor.putString(key, encryptedValue);
		
    	editor.commit();
    }
    
    /**
     * The class-level lock ensures that concurrent first calls create only one instance.
     */
    public static SharedPreferencesControl shared()
    {    
       synchronized (SharedPreferencesControl.class)
       {
          if(sInstance == null) {
        	  sInstance = new SharedPreferencesControl();
          }
       }
    	
    	return sInstance;
    }
}
