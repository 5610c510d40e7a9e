/*
 * Replaces WXAPIFactory under Robolectric so that every created API is a dynamic proxy instead of
 * the SDK's own object. sendReq stores each request in the static list sent. handleIntent is
 * passed on to a real API built through the reflector, and every other method returns true if it
 * returns boolean and null otherwise. Because sent is static it outlives a single test, so
 * LinksTest clears it in its @Before.
 */
package mcn.ssgdfm.com;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Reflector;
import org.robolectric.util.reflector.Static;

/**
 * WeChat's part in the tests: an installed WeChat that takes every request the app sends it.
 * What WeChat hands back still goes through the SDK's own handleIntent.
 * Use with @Config(shadows = FakeWeChat.class, instrumentedPackages = "com.tencent.mm.opensdk.openapi.WXAPIFactory").
 */
@Implements(WXAPIFactory.class)
public class FakeWeChat {
    public static final List<BaseReq> sent = new ArrayList<>();

    @Implementation
    public static IWXAPI createWXAPI(Context context, String appId) {
        // The two-argument form delegates with checkSignature false, so both overloads yield the
        // same proxy behaviour.
        return createWXAPI(context, appId, false);
    }

    @Implementation
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class}, (proxy, method, args) -> {
            if (method.getName().equals("sendReq")) {
                sent.add((BaseReq) args[0]);
            } else if (method.getName().equals("handleIntent")) {
                // The @Direct reflector call reaches the real factory rather than this shadow, so
                // no recursion occurs; a fresh real API is built for each handleIntent call.
                return method.invoke(Reflector.reflector(Factory.class).createWXAPI(context, appId, checkSignature), args);
            }
            // Every boolean method, sendReq included, reports true, and all other methods return
            // null, even those declared with other return types.
            return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
        });
    }

    @ForType(WXAPIFactory.class)
    interface Factory {
        @Static
        @Direct
        IWXAPI createWXAPI(Context context, String appId, boolean checkSignature);
    }
}
