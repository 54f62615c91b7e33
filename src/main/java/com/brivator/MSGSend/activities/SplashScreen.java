/*
 * Shows the logo with an animation that runs for two seconds through a damped oscillating
 * interpolator. When it ends, the screen opens Login_Module and finishes itself, so back does not
 * return here. As a BaseActivity it still builds the shared preference and API objects in
 * onCreate.
 */
package com.brivator.MSGSend.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.brivator.MSGSend.R;
import com.brivator.MSGSend.utils.DampedOscillationInterpolator;

public class SplashScreen extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        ImageView imageView = findViewById(R.id.app_logo);

        Animation startAnimation = AnimationUtils.loadAnimation(this, R.anim.splash_anim);
        startAnimation.setInterpolator(new LinearInterpolator());
        // Sets the running time to 2000 ms, overriding whatever length the loaded animation
        // resource declares.
        startAnimation.setDuration(2000);
        startAnimation.setInterpolator(new DampedOscillationInterpolator(0.2, 20));

        imageView.startAnimation(startAnimation);
        startAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                startActivity(new Intent(SplashScreen.this, Login_Module.class));
                finish();
            }
        });
    }
}
