/*
 * Shows a personality quiz result from the intent extras name, description and image, binding them
 * into the result layout. App's popup flag is set in onCreate and cleared in onDestroy, so it
 * stays true for the whole life of the screen.
 */
package com.zalvavik.whitelabel.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.util.ComponentUtil;
import com.zalvavik.whitelabel.util.DisplayUtil;

public class PersonalityQuizResultActivity extends Activity{

    public static String TAG_NAME = "name";
    public static String TAG_DESCRIPTION = "description";
    public static String TAG_IMAGE = "image";

    private String name;
    private String description;
    private String image;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.personality_quiz_result_activity);

        // Mark a popup as visible in App
        App.setPopupVisible(true);

        // Callers must start this screen with extras keyed by the TAG_ constants.
        Bundle bundle = getIntent().getExtras();

        name = bundle.getString(TAG_NAME);
        description = bundle.getString(TAG_DESCRIPTION);
        image = bundle.getString(TAG_IMAGE);

        TextView txtName = findViewById(R.id.txtPersonalityTagName);
        ComponentUtil.setText(txtName, name);
        TextView txtDescription = findViewById(R.id.txtPersonalityTagDescription);
        ComponentUtil.setText(txtDescription, description);

        // The image is bound only for a non-empty url, with a placeholder while it loads.
        if (image != null && !image.isEmpty()) {
            ImageView iv = findViewById(R.id.imgPersonalityQuizResultImage);
            DisplayUtil.bindUrlImage(iv, image, R.drawable.placeholder_reward_loading, this);
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the flag before the base teardown.
        App.setPopupVisible(false);
        super.onDestroy();
    }
}
