/*
 * Walks the user through instruction pictures in an ImageSwitcher and ends with an advanced help
 * section. Each press of the more-instructions button moves imageIndex one step: through the four
 * pictures, then to the help group, then back to the first picture. On a first run, as the
 * preference records, a welcome toast is shown, the preference is cleared and the result intent is
 * marked. Pressing OK or back then returns that intent to the caller with RESULT_OK.
 */
package com.teldavel.yatzy.help_files;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.Toast;

import com.teldavel.yatzy.R;
import com.teldavel.yatzy.binding.InstructionsBinding;

public class Instructions extends myBaseActivity {

    private static String TAG;
    private ImageSwitcher imageSwitcher;
    private InstructionsBinding binding;
    private int[] images;
    private HelperClass helper;
    private final int GONE = View.GONE;
    private final int VISIBLE = View.VISIBLE;
    private final int INVISIBLE = View.INVISIBLE;
    private Animation outAnimation;
    private Animation inAnimation;
    /**
     * Ranges from 0 to images.length, and the value images.length means the advanced help group is
     * showing instead of a picture.
     */
    private int imageIndex = 0;
    /**
     * Starts empty and gets the first-time extra only in onCreate, so a caller sees that extra
     * only on a first run.
     */
    private Intent resultIntent = new Intent();

    /**
     * Every child view shows the whole picture scaled to fit, is sized to its content, and starts
     * on the first picture.
     */
    private View createImageView() {

        ImageView imageView = new ImageView(this);

        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        imageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        imageView.setAdjustViewBounds(true);

        imageView.setImageResource(images[0]);

        return imageView;
    }

    @Override
    public void onBackPressed() {

        Log.i(TAG,"onBackPressed");

        // Set before super.onBackPressed, which finishes the activity; a result set after
        // finishing would not reach the caller.
        setResult(Activity.RESULT_OK, resultIntent);

        super.onBackPressed();

    }


    public void onClickInstructions(View view) {

        Log.d(TAG,"onClickInstructions");


        if (view.getId() == R.id.bOkGotIt) { // "Ok, got it" button press

            Log.d(TAG,"onGoingBackClicked");

            this.onBackPressed();

        } else if (view.getId() == R.id.bMoreInstructions) { // more instructions button pressed

            Log.d(TAG,"onClickMoreInstructions");

            imageIndex++;

            if (imageIndex == images.length) {

                // Example with four pictures: from index 0, the fourth press makes imageIndex 4
                // and the help group replaces the switcher. The out-animation is cleared here, so
                // the later return to the first picture does not slide out.
                binding.imageSwitcher.setVisibility(INVISIBLE);

                binding.ivAdvancedHelpGroup.setVisibility(VISIBLE);

                imageSwitcher.setOutAnimation(null);

            } else {

                // Reached only on the press after the help group was shown (index 5). The index
                // wraps to 0 and the first picture appears with no in-animation, and since the
                // out-animation is still cleared, the switch is instant.
                if(imageIndex > images.length){

                    imageIndex = 0;

                    binding.imageSwitcher.setVisibility(VISIBLE);

                    binding.ivAdvancedHelpGroup.setVisibility(INVISIBLE);

                    imageSwitcher.setInAnimation(null);

                } else {

                    // Every ordinary step restores both slide animations that the two cases above
                    // may have cleared.
                    imageSwitcher.setInAnimation(inAnimation);
                    imageSwitcher.setOutAnimation(outAnimation);

                }

                imageSwitcher.setImageResource(images[imageIndex]);

            }

            Log.d(TAG,"counter = " + imageIndex);
            Log.d(TAG,"imageSwitcherImages.length = " + images.length);


        } else {

            helper.reportError("onClickInstructions, buttom does not exist", view.getId(), TAG);

        } // if bOkGotIt


    } // onClickInstructions()

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        try {
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);

            TAG = this.getClass().getSimpleName();

            binding = InstructionsBinding.inflate(this.getLayoutInflater());

            View view = binding.getRoot();

            setContentView(view);

            Log.d(TAG, "onCreate");

            Context context = this.getApplicationContext();

            helper = new HelperClass(context);

            // sätter upp datat till bildväxlaren
            images = new int[]{R.drawable.instruction_onlinemode_startpage, R.drawable.instruction_online_match_list,
                    R.drawable.instruction_onlinemode_playing, R.drawable.instruction_offlinemode_start};

            // sätt in alla bilder till bildväxlaren
            Log.d(TAG, "create image switcher");


            // Select the first ImageView
            try {

                // sätt bilden
                imageSwitcher = binding.imageSwitcher;

                // Placed after images is filled, because setFactory builds the switcher's views
                // straight away and each of them reads images[0].
                imageSwitcher.setFactory(this::createImageView);

                // skapa animering och hämta den
                outAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_out_left_alert2);
                inAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_in_right_alert2);

                // Both slides last half a second, whatever duration the animation resources set.
                outAnimation.setDuration(500);
                inAnimation.setDuration(500);

            } catch (Exception e) {

                helper.reportError("myImageSwitcher", e, TAG);

            }

            // A missing preference counts as a first run, because the default is true.
            if (helper.getPrefBoolean(this.getString(R.string.firstTimePlayerPrefKey), true)) {

                Log.d(TAG,"First time player, showing toast!");

                Toast.makeText(context, this.getString(R.string.welcome_here_are_some_instructions), Toast.LENGTH_LONG).show();

                // Cleared at once, so the toast and the result extra appear only while this
                // preference has not yet been written, even if the user leaves without pressing
                // OK.
                helper.setPrefBoolean(this.getString(R.string.firstTimePlayerPrefKey),false);

                resultIntent.putExtra(this.getString(R.string.firstTimePlayerPrefKey), true);

            }

            binding.imageSwitcher.setVisibility(VISIBLE);

            // GONE rather than INVISIBLE, so the hidden help group takes no layout space at start.
            // Later it is toggled with INVISIBLE, which keeps its space.
            binding.ivAdvancedHelpGroup.setVisibility(GONE);

        } catch (Exception e){

            helper.reportError("onCreate", e, TAG);

        }

    } // onCreate()

    @Override
    public void onStop() {

        super.onStop();

        Log.d(TAG, "onStop");

    } // onStop

} // class Instructions
