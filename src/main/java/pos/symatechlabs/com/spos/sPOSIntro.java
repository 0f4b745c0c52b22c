/*
 * Shows three introduction slides to a new user and sends them to RegistrationActivity when they
 * press Done. If AdminCRUD reports an existing terminal it starts the PIN screen instead and
 * finishes, though the slides are still set up. Skip is hidden, so Done is the only way forward from the slides.
 */
package pos.symatechlabs.com.spos;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro;
import com.github.paolorotolo.appintro.AppIntroFragment;
import com.lorvalor.com.constants.ConstantValues;
import com.lorvalor.com.database.users.AdminCRUD;

public class sPOSIntro extends AppIntro {

    AdminCRUD adminCRUD;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adminCRUD = new AdminCRUD(getApplicationContext());
        if(adminCRUD.terminalExists()){
            startActivity(new Intent(sPOSIntro.this,MainActivity.class));
            finish();
        }

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(ConstantValues.ACTION_BAR_COLOR)));
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setTitle("");



        addSlide(AppIntroFragment.newInstance("Affordable", "The POS for anyone", R.drawable.ic_affordable, Color.parseColor("#1f82e7")));
        addSlide(AppIntroFragment.newInstance("Simplicity", "Even a kid can use", R.drawable.ic_easy, Color.parseColor("#1f82e7")));
        addSlide(AppIntroFragment.newInstance("Manage Sales", "Managing sales has never been this easier", R.drawable.ic_sales_manage, Color.parseColor("#1f82e7")));



        setBarColor(Color.parseColor("#1f82e7"));
        setSeparatorColor(Color.parseColor("#1f82e7"));

        // Hide Skip button, keep the progress/Done button.
        showSkipButton(false);
        // With Skip hidden, onSkipPressed is not expected to be reached; the progress button
        // becomes Done on the last slide and leads to onDonePressed.
        setProgressButtonEnabled(true);

    }
    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);

    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        // Registration follows the slides, and this screen stays on the back stack beneath it.
        startActivity(new Intent(sPOSIntro.this, RegistrationActivity.class));

    }

    @Override
    public void onSlideChanged(@Nullable Fragment oldFragment, @Nullable Fragment newFragment) {
        super.onSlideChanged(oldFragment, newFragment);


    }

}
