/*
 * Holds three permission name strings as constants under a nested permission class, so code can
 * reference them by field.
 */
package mcn.ssgdfm.com;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "mcn.ssgdfm.com.permission.C2D_MESSAGE";
        public static final String com = "baidu.push.permission.WRITE_PUSHINFOPROVIDER.mcn.ssgdfm.com";
        public static final String result = "mcn.ssgdfm.com.wechat.permission.result";
    }
}
