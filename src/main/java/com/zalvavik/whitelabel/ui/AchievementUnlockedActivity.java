/*
 * Hosts the unlocked-achievement screen and holds its content. onCreate copies the name, the large
 * image URL and the post-unlock description from the launching intent's extras into fields, then
 * inflates achievement_unlocked_activity. AchievementUnlockedFragment reads those values back
 * through the getters when it builds its view.
 */
package com.zalvavik.whitelabel.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.gtbase.GTDetailActivity;

public class AchievementUnlockedActivity extends GTDetailActivity {

	
	private String      name;
	private String 		imageLarge;
	private String 		descriptionAfter;
	
	@Override
	protected String getAnalyticsScreenName()
	{
		return getString( R.string.analytics_key_view_completion_feedback );
	}
	
	@Override
	public void onCreate( Bundle savedState )
	{
		super.onCreate( savedState );
	
		//Unpack intent items
		Intent i = getIntent();
		// Extras are read before setContentView, so the values are already set when the layout is
		// inflated; a missing extra leaves its field null.
		name = i.getStringExtra("name");
		imageLarge = i.getStringExtra("imageLarge");
		descriptionAfter = i.getStringExtra("descriptionAfter");

		setContentView( R.layout.achievement_unlocked_activity );
	}

	@Override
	protected void setupFragments( FragmentManager fm )
	{}

	@Override
	public void onBackPressed(){
		super.onBackPressed();
	}

	public String getDescriptionAfter() {
		return descriptionAfter;
	}

	public void setDescriptionAfter(String descriptionAfter) {
		this.descriptionAfter = descriptionAfter;
	}

	public String getImageLarge() {
		return imageLarge;
	}

	public void setImageLarge(String imageLarge) {
		this.imageLarge = imageLarge;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
