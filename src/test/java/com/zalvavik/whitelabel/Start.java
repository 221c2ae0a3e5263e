package com.zalvavik.whitelabel;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.zalvavik.whitelabel.ui.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The program's start (README): the stand-in server on this machine, then the app from its launcher in Robolectric
 * as the host; prints the first screen's visible texts and writes its screenshot to target/first-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTestCase {

	@Test
	public void start() throws Exception {
		System.out.println("Stand-in API server: " + server.apiBase());
		MainActivity vActivity = launch().get();
		waitFor("the first screen", () -> vActivity.findViewById(R.id.btnLoginEmail).isShown());
		View vScreen = vActivity.getWindow().getDecorView();
		System.out.println("First screen (" + vActivity.getClass().getSimpleName() + "): " + visibleTexts(vScreen));

		Bitmap vShot = Bitmap.createBitmap(vScreen.getWidth(), vScreen.getHeight(), Bitmap.Config.ARGB_8888);
		vScreen.draw(new Canvas(vShot));
		File vFile = new File("target/first-screen.png");
		try (FileOutputStream vOut = new FileOutputStream(vFile)) {
			vShot.compress(Bitmap.CompressFormat.PNG, 100, vOut);
		}
		System.out.println("Screenshot: " + vFile.getAbsolutePath());
	}
}
