/*
 * Runs the launcher screen, tying a player name and twenty per-stage clear flags, all kept in the
 * "TimeWrap" preferences file, to the game's stages. onCreate binds the views, loads the stored
 * name into HashConstants.userName and wires the name-entry, reset and result buttons. onResume
 * reloads the clear flags on every return and re-wires the continue button so it starts the first
 * uncleared stage. The literal string "null" marks "no player yet" both in preferences and in
 * HashConstants.userName, and the name panel and the reset dialog both turn on it. Back press
 * swaps to a review panel instead of closing.
 */
package com.velraria.mazegame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.tsengvn.typekit.Typekit;
import com.tsengvn.typekit.TypekitContextWrapper;

import java.util.ArrayList;

public class MainActivity extends Activity {

    /**
     * Name-entry panel, shown in place of mMainLayout when no name is stored or after a reset.
     */
    RelativeLayout mMainEnterNameLayout;
    EditText mMainEnterNameEditText;
    Button mMainEnterNameStartButton;
    LinearLayout mMainLayout;

    /**
     * Clear flags for stages 1 to 20 at indexes 0 to 19. They are rebuilt from preferences in each
     * onResume, so the continue handler sees progress saved by the stage activities.
     */
    ArrayList<Boolean> isStageClear;

    /**
     * Next either asks for a name or offers a full reset. Continue starts the first uncleared
     * stage. Result opens the certificate screen and is shown only once stage 20 is cleared.
     */
    Button mNextButton = null;
    Button mContinueButton = null;
    Button mResultButton = null;

    //Main Layout Review
    LinearLayout mMainReviewLayout;

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSION_REQUEST = 1;

    /**
     * 기존 데이터가 들어있는 SharedPreferences 입니다.
     */
    SharedPreferences preference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Must come before setContentView, because requesting a window feature after content is
        // set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Registers the asset font as Typekit's normal typeface. The context wrapped in
        // attachBaseContext then applies it to the views inflated by setContentView.
        Typekit.getInstance().addNormal(Typekit.createFromAsset(this, "fonts/koverwatch.ttf"));

        setContentView(R.layout.activity_main);

        mMainEnterNameLayout = (RelativeLayout) findViewById(R.id.mMainEnterNameLayout);
        mMainEnterNameEditText = (EditText) findViewById(R.id.mMainEnterNameEditText);
        mMainEnterNameStartButton = (Button) findViewById(R.id.mMainEnterNameStartButton);

        mMainLayout = (LinearLayout) findViewById(R.id.mMainLayout);

        mNextButton = (Button) findViewById(R.id.nextButton);
        mResultButton = (Button) findViewById(R.id.resultButton);
        mContinueButton = (Button) findViewById(R.id.continueButton);

        mMainReviewLayout = (LinearLayout) findViewById(R.id.mMainReviewLayout);

        // Starts disabled. onResume enables it when any stage is cleared or a name is stored.
        mContinueButton.setEnabled(false);

        // The same preferences file the stage activities write their clear flags and play time to.
        preference = getSharedPreferences("TimeWrap", Context.MODE_PRIVATE);

        // A missing name yields the string "null", the marker every name check in this class
        // compares against.
        HashConstants.userName = preference.getString("username", "null");

        Log.i(getPackageName(), "User Name : " + HashConstants.userName);


        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No stored name: hide the menu and show the name panel so a player registers
                // before playing.
                if (HashConstants.userName.equals("null")) {
                    mMainEnterNameLayout.setVisibility(View.VISIBLE);
                    mMainLayout.setVisibility(View.INVISIBLE);
                } else {

                    // UserName 초기화
                    new SweetAlertDialog(MainActivity.this, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText(getString(R.string.mani_wanring_title))
                            .setContentText(getString(R.string.mani_wanring_content))
                            .setConfirmText(getString(R.string.mani_wanring_confirm))
                            .setCancelText(getString(R.string.mani_wanring_cancel))
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    // Wipes the whole profile in one edit: the name, the
                                    // accumulated foreground time, all twenty stage flags and
                                    // certTime.
                                    SharedPreferences.Editor editor = preference.edit();
                                    editor.putString("username", "null");
                                    editor.putLong("TotalForegroundTime", 0L);
                                    editor.putBoolean("stage1", false);
                                    editor.putBoolean("stage2", false);
                                    editor.putBoolean("stage3", false);
                                    editor.putBoolean("stage4", false);
                                    editor.putBoolean("stage5", false);
                                    editor.putBoolean("stage6", false);
                                    editor.putBoolean("stage7", false);
                                    editor.putBoolean("stage8", false);
                                    editor.putBoolean("stage9", false);
                                    editor.putBoolean("stage10", false);
                                    editor.putBoolean("stage11", false);
                                    editor.putBoolean("stage12", false);
                                    editor.putBoolean("stage13", false);
                                    editor.putBoolean("stage14", false);
                                    editor.putBoolean("stage15", false);
                                    editor.putBoolean("stage16", false);
                                    editor.putBoolean("stage17", false);
                                    editor.putBoolean("stage18", false);
                                    editor.putBoolean("stage19", false);
                                    editor.putBoolean("stage20", false);

                                    editor.putString("certTime", "");

                                    // commit writes synchronously and returns a success flag,
                                    // which is not checked here.
                                    editor.commit();

                                    //Variable Init.
                                    HashConstants.userName = "null";
                                    // The in-memory name was reset to "null" as well, so the
                                    // screen now behaves exactly as for a first-time player.
                                    mMainEnterNameLayout.setVisibility(View.VISIBLE);
                                    mMainLayout.setVisibility(View.INVISIBLE);

                                    sDialog.cancel();
                                }
                            })
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            // Cancel only closes the dialog; nothing stored is
                                            // touched.
                                            sDialog.cancel();
                                        }
                                    }
                            )
                            .show();

                }
            }
        });

        mResultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the certificate screen with the boolean extra "fromMain" set to true.
                Intent certIntent = new Intent(MainActivity.this, CertificateActivity.class);
                certIntent.putExtra("fromMain", true);
                startActivity(certIntent);
            }
        });

        mMainEnterNameStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so whitespace-only input counts as empty and the press is ignored.
                String name = mMainEnterNameEditText.getText().toString().trim();
                if (!name.equals("")) {
                    // Saves the name, then opens the intro activity. The panels are swapped and
                    // the field cleared so the main menu shows when the player comes back.
                    SharedPreferences.Editor editor = preference.edit();
                    editor.putString("username", name);
                    editor.commit();
                    HashConstants.userName = name;
                    startActivity(new Intent(MainActivity.this, GameIntroActivity.class));

                    mMainEnterNameLayout.setVisibility(View.INVISIBLE);
                    mMainLayout.setVisibility(View.VISIBLE);
                    mMainEnterNameEditText.setText("");
                }
            }
        });

        // Runs on every creation. On API 23 and later it asks for READ_PHONE_STATE if not yet
        // granted, and a denial closes this activity.
        checkPermission();

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Typekit substitute the registered font whenever layouts
        // inflate.
        super.attachBaseContext(TypekitContextWrapper.wrap(newBase));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh list on each resume, where index i holds key "stage(i+1)" with false as default.
        // With stages 1 to 3 cleared, the list reads true, true, true, then false for the rest.
        isStageClear = new ArrayList<Boolean>();

        isStageClear.add(preference.getBoolean("stage1", false));
        isStageClear.add(preference.getBoolean("stage2", false));
        isStageClear.add(preference.getBoolean("stage3", false));
        isStageClear.add(preference.getBoolean("stage4", false));
        isStageClear.add(preference.getBoolean("stage5", false));
        isStageClear.add(preference.getBoolean("stage6", false));
        isStageClear.add(preference.getBoolean("stage7", false));
        isStageClear.add(preference.getBoolean("stage8", false));
        isStageClear.add(preference.getBoolean("stage9", false));
        isStageClear.add(preference.getBoolean("stage10", false));
        isStageClear.add(preference.getBoolean("stage11", false));
        isStageClear.add(preference.getBoolean("stage12", false));
        isStageClear.add(preference.getBoolean("stage13", false));
        isStageClear.add(preference.getBoolean("stage14", false));
        isStageClear.add(preference.getBoolean("stage15", false));
        isStageClear.add(preference.getBoolean("stage16", false));
        isStageClear.add(preference.getBoolean("stage17", false));
        isStageClear.add(preference.getBoolean("stage18", false));
        isStageClear.add(preference.getBoolean("stage19", false));
        isStageClear.add(preference.getBoolean("stage20", false));

        // 20 stage 가 Clear된경우 - All Solved status.;
        if (preference.getBoolean("stage20", false)) {
            HashConstants.isSolvedAll = true;
            mResultButton.setVisibility(View.VISIBLE);
        } else {
            HashConstants.isSolvedAll = false;
            mResultButton.setVisibility(View.GONE);
        }

        // Continue is enabled if any flag is true. The loop runs to the end only to log each
        // value. Nothing here disables the button again, so once enabled it stays enabled while
        // the activity lives.
        for (int i = 0; i < isStageClear.size(); i++) {
            if (isStageClear.get(i)) {
                mContinueButton.setEnabled(true);
            }
            Log.i(getPackageName(), "Stage : " + i + " Clear Value : " + String.valueOf(isStageClear.get(i)));
        }
        // A stored name alone also enables Continue, even with no stage cleared. In that case the
        // handler below starts Stage1.
        if (!HashConstants.userName.equals("null")) {
            mContinueButton.setEnabled(true);
        }

        // Re-registered on every resume. The listener reads the isStageClear field at click time,
        // so it uses the list built by the latest onResume.
        mContinueButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Boolean isGone = false;
                        // Finds the lowest index whose flag is false and starts Stage(i+1). For
                        // example, flags true, true, false start Stage3. A gap counts too: with
                        // stage 2 cleared but stage 1 not, Stage1 opens.
                        for (int i = 0; i < isStageClear.size(); i++) {
                            if (!isStageClear.get(i)) {
                                if (i == 0) {
                                    startActivity(new Intent(MainActivity.this, Stage1.class));
                                    isGone = true;
                                    break;
                                } else if (i == 1) {
                                    Log.i(getPackageName(), "ddd");
                                    startActivity(new Intent(MainActivity.this, Stage2.class));
                                    isGone = true;
                                    break;
                                } else if (i == 2) {
                                    startActivity(new Intent(MainActivity.this, Stage3.class));
                                    isGone = true;
                                    break;
                                } else if (i == 3) {
                                    startActivity(new Intent(MainActivity.this, Stage4.class));
                                    isGone = true;
                                    break;
                                } else if (i == 4) {
                                    startActivity(new Intent(MainActivity.this, Stage5.class));
                                    isGone = true;
                                    break;
                                } else if (i == 5) {
                                    startActivity(new Intent(MainActivity.this, Stage6.class));
                                    isGone = true;
                                    break;
                                } else if (i == 6) {
                                    startActivity(new Intent(MainActivity.this, Stage7.class));
                                    isGone = true;
                                    break;
                                } else if (i == 7) {
                                    startActivity(new Intent(MainActivity.this, Stage8.class));
                                    isGone = true;
                                    break;
                                } else if (i == 8) {
                                    startActivity(new Intent(MainActivity.this, Stage9.class));
                                    isGone = true;
                                    break;
                                } else if (i == 9) {
                                    startActivity(new Intent(MainActivity.this, Stage10.class));
                                    isGone = true;
                                    break;
                                } else if (i == 10) {
                                    startActivity(new Intent(MainActivity.this, Stage11.class));
                                    isGone = true;
                                    break;
                                } else if (i == 11) {
                                    startActivity(new Intent(MainActivity.this, Stage12.class));
                                    isGone = true;
                                    break;
                                } else if (i == 12) {
                                    startActivity(new Intent(MainActivity.this, Stage13.class));
                                    isGone = true;
                                    break;
                                } else if (i == 13) {
                                    startActivity(new Intent(MainActivity.this, Stage14.class));
                                    isGone = true;
                                    break;
                                } else if (i == 14) {
                                    startActivity(new Intent(MainActivity.this, Stage15.class));
                                    isGone = true;
                                    break;
                                } else if (i == 15) {
                                    startActivity(new Intent(MainActivity.this, Stage16.class));
                                    isGone = true;
                                    break;
                                } else if (i == 16) {
                                    startActivity(new Intent(MainActivity.this, Stage17.class));
                                    isGone = true;
                                    break;
                                } else if (i == 17) {
                                    startActivity(new Intent(MainActivity.this, Stage18.class));
                                    isGone = true;
                                    break;
                                } else if (i == 18) {
                                    startActivity(new Intent(MainActivity.this, Stage19.class));
                                    isGone = true;
                                    break;
                                } else if (i == 19) {
                                    startActivity(new Intent(MainActivity.this, Stage20.class));
                                    isGone = true;
                                    break;
                                }
                            }
                        }

                        //Stage 1~20 모두 정답인경우
                        if (!isGone) {
                            // Every flag is true, so no break happened, and the last stage is
                            // opened again.
                            Log.i(getPackageName(), "ALL Stages are cleared. Go Stage 20");
                            startActivity(new Intent(MainActivity.this, Stage20.class));
                        }
                    }
                }
        );
    }

    @Override
    public void onBackPressed() {
        // Back does not finish the activity. It hides both other panels and shows the review
        // panel, whose two buttons then decide.
        mMainReviewLayout.setVisibility(View.VISIBLE);
        mMainEnterNameLayout.setVisibility(View.GONE);
        mMainLayout.setVisibility(View.GONE);

        // The buttons are looked up and their listeners set anew on every back press, replacing
        // any earlier listeners.
        Button mOKButton = (Button) findViewById(R.id.dialogOkButton);
        Button mNOButton = (Button) findViewById(R.id.dialogNoButton);

        mOKButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens this package's store page with a view intent and then finishes. The yes
                // path and the no path both end the activity.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                finish();
            }
        });
        mNOButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void checkPermission() {
        // Marshmallow+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

            // The answer arrives asynchronously in onRequestPermissionsResult under
            // MY_PERMISSION_REQUEST.
            requestPermissions(new String[]{android.Manifest.permission.READ_PHONE_STATE},
                    MY_PERMISSION_REQUEST);


        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only the phone-state request is handled. A denial, or a cancelled request with empty
        // results, shows a toast and finishes this activity.
        switch (requestCode) {
            case MY_PERMISSION_REQUEST: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Log.d(getPackageName(), "Permission always deny");
                    // user rejected the permission
                    Toast.makeText(this, getResources().getString(R.string.need_permission), Toast.LENGTH_SHORT).show();

                    finish();
                }
            }
            break;
        }
    }

}
