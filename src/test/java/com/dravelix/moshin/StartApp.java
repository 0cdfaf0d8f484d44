package com.dravelix.moshin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.dravelix.moshin.search.SearchActivity;

import org.junit.Test;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The README's start command: a first start of the app (DravelixApp and the launcher activity)
 * against the API stand-in. Prints the visible texts, dialogs included, and writes
 * target/screenshots/start.png.
 */
public class StartApp extends AppTestBase {

    @Test
    public void firstStartShowsThePrivacyPolicyOverTheSearchScreen() throws Exception {
        SearchActivity activity = startSearch(false).get();
        AlertDialog dialog = latestAlert();
        View screen = activity.getWindow().getDecorView();
        View dialogView = dialog.getWindow().getDecorView();

        List<String> texts = new ArrayList<>();
        visibleTexts(screen, texts);
        visibleTexts(dialogView, texts);
        WebView policy = (WebView) ((android.view.ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        String url = Shadows.shadowOf(policy).getLastLoadedUrl();
        System.out.println("Screen texts: " + texts);
        System.out.println("Policy page: " + url);

        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        canvas.drawARGB(0x80, 0, 0, 0);
        canvas.translate((screen.getWidth() - dialogView.getWidth()) / 2f, (screen.getHeight() - dialogView.getHeight()) / 2f);
        dialogView.draw(canvas);
        File file = new File("target/screenshots/start.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());

        assertEquals("file:///android_asset/privacy-policy-ru.html", url);
        assertTrue(texts.contains("Согласен"));
    }
}
