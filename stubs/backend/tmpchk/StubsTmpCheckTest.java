package tmpchk;

import android.graphics.Bitmap;
import android.graphics.Color;
import java.io.*;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import me.shaohui.advancedluban.Luban;

@RunWith(RobolectricTestRunner.class)
public class StubsTmpCheckTest {
    static String got;
    public static class R extends com.alibaba.sdk.android.push.MessageReceiver {
        @Override public void onMessage(android.content.Context c, com.alibaba.sdk.android.push.notification.CPushMessage m) { got = m.getContent(); }
    }
    @Test public void push() {
        android.content.Context c = RuntimeEnvironment.getApplication();
        c.registerReceiver(new R(), new android.content.IntentFilter(R.ACTION), android.content.Context.RECEIVER_EXPORTED);
        c.sendBroadcast(new android.content.Intent(R.ACTION).putExtra("content", "{\"msg\":{}}"));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("push got " + got);
        com.alibaba.sdk.android.push.noonesdk.PushServiceFactory.init(c);
        final String[] ok = new String[1];
        com.alibaba.sdk.android.push.noonesdk.PushServiceFactory.getCloudPushService().register(c, new com.alibaba.sdk.android.push.CommonCallback() {
            public void onSuccess(String s) { ok[0] = s; }
            public void onFailed(String a, String b) {}
        });
        System.out.println("before idle " + ok[0]);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("after idle " + ok[0] + " id " + com.alibaba.sdk.android.push.noonesdk.PushServiceFactory.getCloudPushService().getDeviceId());
    }
    @Test public void luban() throws Exception {
        android.content.Context c = RuntimeEnvironment.getApplication();
        Bitmap b = Bitmap.createBitmap(3000, 2000, Bitmap.Config.ARGB_8888);
        Random r = new Random(1);
        for (int y = 0; y < 2000; y += 4) for (int x = 0; x < 3000; x += 4) b.setPixel(x, y, r.nextInt());
        File src = new File(c.getCacheDir(), "src.png");
        FileOutputStream o = new FileOutputStream(src); b.compress(Bitmap.CompressFormat.PNG, 100, o); o.close();
        System.out.println("src " + src.length());
        List<File> out = Luban.get(c).load(Arrays.asList(src)).setMaxSize(100).putGear(4).asListObservable().toBlocking().first();
        System.out.println("out " + out + " " + out.get(0).length());
    }
}
