package signin;

// Stand-in for WeChat sign-in (OAuth through the WeChat app): answers on the main thread with the code
// "wx_" + a per-device openid kept in SharedPreferences "wechat_signin" (key "openid", a random UUID made once).

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class WechatSignIn {
    public interface Callback {
        void onCode(String code);
    }

    public static void authorize(Context context, Callback cb) {
        SharedPreferences sp = prefs(context);
        String openId = sp.getString("openid", null);
        if (openId == null) {
            openId = UUID.randomUUID().toString();
            sp.edit().putString("openid", openId).commit();
        }
        final String code = "wx_" + openId;
        new Handler(Looper.getMainLooper()).post(() -> cb.onCode(code));
    }

    public static void setOpenId(Context context, String openId) {
        prefs(context).edit().putString("openid", openId).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("wechat_signin", Context.MODE_PRIVATE);
    }
}
