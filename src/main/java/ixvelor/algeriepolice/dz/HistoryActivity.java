/*
 * Lists the stored alerts as rows built in code, in the reverse of HistoryStore.DateComparator's
 * order, and refreshes from the server the status of rows that are not deleted, rejected or
 * failed. onStart parses each preference entry as JSON and builds one row per record, giving the
 * row the record id as its view id. It then starts one HistoryLoader per transferred record. Each
 * loader fetches the status in the background, saves it under History plus the id, and redraws the
 * status icon and text in its row. onStop removes the rows so the next onStart rebuilds them.
 * onDestroy cancels the loaders and sets isDestroyed, so late results skip the views.
 */
package ixvelor.algeriepolice.dz;

import network.StatusFetcher;

import app.main.AlertRecord;
import app.main.HistoryClickListener;
import app.main.HistoryStore;
import app.main.ResultCallback;

import base.BaseActivity;

import json.JsonHelper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

public class HistoryActivity extends BaseActivity implements ResultCallback {

    public LinearLayout mainContenerLayout;
    public SharedPreferences smpHistory;
    /**
     * Created anew in each onStart; onDestroy cancels the loaders in the list the last onStart
     * built.
     */
    public ArrayList<HistoryLoader> loaders;
    /**
     * Checked in HistoryLoader.onPostExecute, so a status that arrives after destruction is still
     * saved but not drawn.
     */
    public boolean isDestroyed = false;

    /**
     * Converts Eastern Arabic numerals to Western Arabic numerals.
     * Leaves Latin/European numerals unchanged.
     *
     * @param input The string containing the date/time
     * @return String with Western Arabic numerals
     */
    public static String toWesternDigits(String input) {
        StringBuilder result = new StringBuilder();

        for (int i = 0; i < input.length(); i++) {
            char ch = input.charAt(i);
            int codePoint = (int) ch;

            // Convert Eastern Arabic numerals (٠١٢٣٤٥٦٧٨٩)
            if (codePoint >= 0x0660 && codePoint <= 0x0669) {
                // The offset from the start of the range gives the digit: Arabic-Indic three,
                // U+0663, becomes 0x0663 - 0x0660 + '0', which is '3'.
                ch = (char) (codePoint - 0x0660 + '0');
            }
            // Convert Extended Arabic-Indic numerals (۰۱۲۳۴۵۶۷۸۹)
            else if (codePoint >= 0x06F0 && codePoint <= 0x06F9) {
                ch = (char) (codePoint - 0x06F0 + '0');
            }

            // Every other char, including Latin digits, separators and letters, is copied as it
            // is, so the output has the same length as the input.
            result.append(ch);
        }

        return result.toString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        getSupportActionBar().setTitle(R.string.title_history);

        mainContenerLayout = findViewById(R.id.mainContainerLayout);

        //--- Preferences du Compte L'utilisateur ---
        smpHistory = getSharedPreferences("History_ALLO_P", Context.MODE_PRIVATE);


        // HistoryStore reads and writes through this static field. Setting it here lets onStart
        // and HistoryLoader use the same History_ALLO_P file as DetailHistory.
        HistoryStore.prefs = smpHistory;

        String nom = smpHistory.getString("nom", null);
        String prenom = smpHistory.getString("prenom", null);
        String telephone = smpHistory.getString("telephone", null);
        String email = smpHistory.getString("email", null);
        String adressePostale = smpHistory.getString("adressePostale", null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isDestroyed = true;

        // cancel(true) asks each running fetch to stop by interrupting its thread. A cancelled
        // AsyncTask does not deliver its result to onPostExecute.
        for (HistoryLoader loader : loaders) {
            loader.cancel(true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start builds its own loader list for the rows it creates.
        loaders = new ArrayList<>();

        //-----Chargement de la liste des Alertes à partir les Preferences
        ArrayList<HistoryStore> historyList = new ArrayList<>();
        JsonHelper mapper = new JsonHelper();

        String nativeID = null;
        // Every entry in the preference file is read as a string and parsed as one alert record.
        for (Map.Entry<String, ?> entry : HistoryStore.prefs.getAll().entrySet()) {
            String json = HistoryStore.prefs.getString(entry.getKey(), "");
            historyList.add(mapper.fromJson(json));
        }
        // Records are sorted before any row is added, so rows appear in the reverse of
        // DateComparator's order.
        Collections.sort(historyList, Collections.reverseOrder(new HistoryStore.DateComparator()));

        if (historyList.size() > 0) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                nativeID = Settings.Secure.getString(this.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

            }

            for (AlertRecord jsonHistory : historyList) {
                try {

                    LinearLayout layoutOptionList = new LinearLayout(this);
                    layoutOptionList.setOrientation(LinearLayout.VERTICAL);
                    // HistoryLoader later finds this row through findViewById on the record id, so
                    // that id must be unique among the rows.
                    layoutOptionList.setId(jsonHistory.id); // Id conforme le Id du Jason Alerta a loader
                    LinearLayout.LayoutParams ILayoutParams = new
                            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 140);
                    ILayoutParams.setMargins(5, 5, 5, 0);
                    layoutOptionList.setBackgroundColor(Color.parseColor("#ffffff"));
                    layoutOptionList.setLayoutParams(ILayoutParams);

                    /*Layout 1*/
                    LinearLayout layoutTopBottom = new LinearLayout(this);
                    layoutTopBottom.setOrientation(LinearLayout.HORIZONTAL);
                    layoutTopBottom.setGravity(Gravity.LEFT);
                    LinearLayout.LayoutParams layoutTopBottomILayoutParams =
                            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 80);
                    layoutTopBottomILayoutParams.gravity = Gravity.CENTER;
                    layoutTopBottom.setLayoutParams((layoutTopBottomILayoutParams));

                    /*Container Logo*/
                    LinearLayout containerImage = new LinearLayout(this);
                    containerImage.setGravity(Gravity.CENTER); // Center the image vertically and horizontally
                    LinearLayout.LayoutParams containerParams =
                            new LinearLayout.LayoutParams(60, 60);
                    containerParams.setMargins(5, 5, 5, 5);
                    containerImage.setLayoutParams(containerParams);

                    /*Image Logo*/
                    ImageView fileImage = new ImageView(this);
                    // The tag holds the id as text; HistoryLoader compares it with
                    // String.valueOf(alert.id) to find the icon to redraw.
                    fileImage.setTag(String.valueOf(jsonHistory.id));
                    Bitmap fileImageBitmap = statusImage(jsonHistory.status);
                    fileImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    fileImage.setImageBitmap(fileImageBitmap);

                    // Add the ImageView to the container
                    containerImage.addView(fileImage, containerParams);
                    // layoutTopBottom gets its children in a fixed order: icon container, title,
                    // status text. HistoryLoader reaches the icon and the status text by child
                    // indexes 0 and 2.
                    layoutTopBottom.addView(containerImage);

                    /*Layout Title*/
                    LinearLayout layoutGAuche2 = new LinearLayout(this);
                    layoutGAuche2.setOrientation(LinearLayout.VERTICAL);
                    layoutGAuche2.setGravity(Gravity.CENTER);
                    LinearLayout.LayoutParams layoutGAuche2LayoutParams =
                            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutGAuche2.setLayoutParams(layoutGAuche2LayoutParams);

                    TextView textViewTitle = new TextView(this);
                    // An unknown type name gives resource id 0, so getString throws. The catch
                    // below then drops the whole row, while its loader is still added.
                    textViewTitle.setText(getString(getResources().getIdentifier(jsonHistory.type, "string", getPackageName())));
                    textViewTitle.setTextSize(18);
                    textViewTitle.setTextColor(getResources().
                            getColor(R.color.colorBlack));
                    textViewTitle.setTypeface(null, Typeface.BOLD);
                    LinearLayout.LayoutParams lParamsTitle = new
                            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lParamsTitle.setMargins(5, 5, 5, 5);
                    layoutGAuche2.addView(textViewTitle, lParamsTitle);
                    layoutTopBottom.addView(layoutGAuche2);


                    LinearLayout.LayoutParams imgDatePLayoutParams = new
                            LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    imgDatePLayoutParams.setMargins(5, 12, 5, 0);

                    LinearLayout layoutGAucheImage = new LinearLayout(this);
                    layoutGAucheImage.setOrientation(LinearLayout.HORIZONTAL);

                    layoutGAucheImage.setLayoutParams(imgDatePLayoutParams);

                    /*add Spacer*/
                    View spacer = new View(this);
                    LinearLayout.LayoutParams spacerParams = new LinearLayout.LayoutParams(
                            0,
                            0
                    );
                    spacerParams.weight = 1.0f; // This will take up all available space
                    // The zero-size spacer with weight 1 takes the free width, pushing the status
                    // text right. The text stays child 1, the index HistoryLoader reads.
                    layoutGAucheImage.addView(spacer, spacerParams);


                    TextView textViewDate = new TextView(this);
                    textViewDate.setText(statusText(jsonHistory.status));
                    textViewDate.setTextSize(12);
                    textViewDate.setTextColor(getResources().
                            getColor(R.color.colorBlack));

                    LinearLayout.LayoutParams lParamsDate = new
                            LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    lParamsDate.setMargins(10, 6, 10, 0);
                    layoutGAucheImage.addView(textViewDate, lParamsDate);
                    layoutTopBottom.addView(layoutGAucheImage);

                    /*Layout 2*/
                    LinearLayout layoutBottomDateTime = new LinearLayout(this);
                    layoutBottomDateTime.setOrientation(LinearLayout.HORIZONTAL);
                    LinearLayout.LayoutParams layoutParamsBottomDateTime = new
                            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutBottomDateTime.setLayoutParams(layoutParamsBottomDateTime);

                    /*Layout 2G*/
                    LinearLayout layoutTopBottomIGDate = new LinearLayout(this);
                    layoutTopBottomIGDate.setOrientation(LinearLayout.HORIZONTAL);
                    LinearLayout.LayoutParams layoutTopBottomIGDateLayoutParams =
                            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutTopBottomIGDate.setLayoutParams((layoutTopBottomIGDateLayoutParams));


                    TextView textViewDateHeur = new TextView(this);
                    // Stored date and time strings may hold Arabic-Indic digits; toWesternDigits
                    // shows them with ASCII digits.
                    String alertId = toWesternDigits(jsonHistory.date);
                    textViewDateHeur.setText(getString(R.string.alert_id) + " " + alertId);

                    textViewDateHeur.setTextSize(14);
                    textViewDateHeur.setTextColor(getResources().
                            getColor(R.color.colorBlack));

                    LinearLayout.LayoutParams lParamsTxtVDateHeur = new
                            LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    lParamsTxtVDateHeur.setMargins(15, 0, 0, 0);
                    layoutTopBottomIGDate.addView(textViewDateHeur, lParamsTxtVDateHeur);
                    layoutBottomDateTime.addView(layoutTopBottomIGDate);

                    //--- Gauche 2D ---
                    LinearLayout layoutTopBottomIDDate = new LinearLayout(this);
                    layoutTopBottomIDDate.setOrientation(LinearLayout.HORIZONTAL);
                    LinearLayout.LayoutParams layoutTopBottomIDDateLayoutParams =
                            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutTopBottomIDDate.setLayoutParams((layoutTopBottomIDDateLayoutParams));


                    TextView textViewDateHeurs = new TextView(this);
                    String String = " - ";

                    String heuredate = toWesternDigits(jsonHistory.time);
                    String textDate = String + getString(R.string.for_date) + " " + heuredate;
                    textViewDateHeurs.setText(textDate);
                    textViewDateHeurs.setTextSize(14);
                    textViewDateHeurs.setTextColor(getResources().
                            getColor(R.color.colorBlack));

                    LinearLayout.LayoutParams lParamsTxtVDateHeur2 = new
                            LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    lParamsTxtVDateHeur2.setMargins(0, 0, 0, 0);
                    layoutTopBottomIDDate.addView(textViewDateHeurs, lParamsTxtVDateHeur2);
                    layoutBottomDateTime.addView(layoutTopBottomIDDate);

                    //--- Gauche 3D ---
                    if (statusText(jsonHistory.status).equals(getString(R.string.status_failed))) {
                        LinearLayout layoutTopBottomIDTag = new LinearLayout(this);
                        layoutTopBottomIDTag.setOrientation(LinearLayout.HORIZONTAL);
                        LinearLayout.LayoutParams layoutTopBottomIDTagLayoutParams =
                                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        layoutTopBottomIDTag.setLayoutParams((layoutTopBottomIDTagLayoutParams));
                        /*add Spacer*/
                        View spacerTag = new View(this);
                        LinearLayout.LayoutParams spacerParamsTag = new LinearLayout.LayoutParams(
                                0,
                                0
                        );
                        spacerParamsTag.weight = 1.0f; // This will take up all available space
                        layoutTopBottomIDTag.addView(spacerTag, spacerParamsTag);

                        /*Container Logo*/
                        ImageView containerTag = new ImageView(this);
                        layoutTopBottomIDTag.setGravity(Gravity.RIGHT); // Align the tag to the right
                        containerTag.setTag(String.valueOf(jsonHistory.id));
                        Bitmap containerTagBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.tag_up);
                        // Pointing the variable at new 30 by 30 params leaves the params already
                        // set on the status icon and its container unchanged.
                        containerParams = new LinearLayout.LayoutParams(30, 30);
                        containerParams.setMargins(20, 0, 20, 0);
                        containerTag.setScaleType(ImageView.ScaleType.FIT_XY);
                        containerTag.setImageBitmap(containerTagBitmap);
                        layoutTopBottomIDTag.addView(containerTag, containerParams);
                        layoutBottomDateTime.addView(layoutTopBottomIDTag);
                    }

                    layoutOptionList.addView(layoutTopBottom);
                    layoutOptionList.addView(layoutBottomDateTime);

                    mainContenerLayout.addView(layoutOptionList);

                    // Each row gets a HistoryClickListener, and the row's view id is the record id
                    // it stands for.
                    layoutOptionList.setOnClickListener(new HistoryClickListener(this));

                } catch (Exception e) {

                }

                // This test sits outside the try, so a record whose row failed to build still gets
                // a loader; its onPostExecute then finds no row and only saves the status.
                // Transferred here means any status other than DEL, REJ and FAILED.
                if (statusText(jsonHistory.status).equals(getString(R.string.status_transfered))) {
                    loaders.add(new HistoryLoader(jsonHistory.id));
                }
            }


            // Loaders start only after all rows have been added, so each result can find its row.
            for (HistoryLoader loader : loaders) {
                loader.execute();
            }
        }// end - if (historyList.size() > 0) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the container again after onStop hid it; onStart has refilled it before onResume
        // runs.
        mainContenerLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Rows are rebuilt only in onStart, so they are removed only when the screen stops.
        mainContenerLayout.removeAllViews();
        mainContenerLayout.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back always leads to MainActivity, and this screen is finished so it does not stay below
        // it.
        Intent i = new Intent(HistoryActivity.this, MainActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * Required by ResultCallback; nothing on this screen registers it as a callback, so the body
     * is empty.
     */
    @Override
    public void onResult(String result) {
    }

    /**
     * Fetches one record's status off the main thread, then writes it back to preferences and to
     * its row. The execute arguments are unused; the id comes from the constructor.
     */
    public final class HistoryLoader extends AsyncTask<Integer, Void, String> {

        public final int jId;

        public HistoryLoader(int jId) {
            this.jId = jId;
        }

        @Override
        protected String doInBackground(Integer... a) {
            String status = null;
            try {
                // Any exception, such as a network failure, leaves status null, and onPostExecute
                // treats null as nothing to update.
                status = StatusFetcher.fetchStatus(jId);
            } catch (Exception e) {
            }
            return status;
        }

        @Override
        protected void onPostExecute(String status) {
            super.onPostExecute(status);

            if (status != null) {

                // The stored record is reloaded here instead of using the listed copy, so fields
                // changed since onStart are kept and only the status is replaced.
                AlertRecord alert = HistoryStore.loadHistory(jId);
                alert.status = status;
                SharedPreferences.Editor editor = HistoryStore.prefs.edit();
                //--- Utilisation d'un helper JSON pour charger l'objet JSON ---
                JsonHelper mapper = new JsonHelper();
                String json = null;

                json = mapper.toJson(alert);

                // The record is stored under History plus the id, the same key form DetailHistory
                // removes when a record's id changes. commit writes synchronously on the main
                // thread.
                editor.putString("History" + String.valueOf(alert.id), json);
                editor.commit();

                Log.i("onPostExecute", alert.status);

                if (!isDestroyed) {
                    // This is null when the row was never built or onStop has removed the views;
                    // then only the stored status changes.
                    LinearLayout imageToupdateDrop = findViewById(alert.id); //Find the row layout by its id
                    if (imageToupdateDrop != null) {
                        // Index 0 is layoutTopBottom, whose children are the icon container, the
                        // title layout and the status layout, in the order onStart adds them.
                        LinearLayout updateUpbtndrpLayout = (LinearLayout) imageToupdateDrop.getChildAt(0); // Top layout

                        //This where we iterate over the views in the (layout inside) to find the ImageView with the desired ID.
                        LinearLayout containerImageLayout = (LinearLayout) updateUpbtndrpLayout.getChildAt(0); // Image container layout
                        for (int i = 0; i < containerImageLayout.getChildCount(); i++) {
                            View child = containerImageLayout.getChildAt(i);
                            if (child instanceof ImageView) {
                                ImageView imageView = (ImageView) child;
                                String tag = (String) child.getTag();
                                if (String.valueOf(alert.id).equals(tag)) {
                                    imageView.setImageBitmap(statusImage(alert.status));
                                }
                            }
                        }

                        // Child 2 is the status layout, and its child 1 is the status TextView
                        // that follows the spacer at 0.
                        LinearLayout textViewDateLtopLayout = (LinearLayout) updateUpbtndrpLayout.getChildAt(2); // Text Layout
                        TextView textViewDatePhotoP = (TextView) textViewDateLtopLayout.getChildAt(1); //Text Element
                        textViewDatePhotoP.setText(statusText(alert.status));
                    }
                }
            }
        }
    }


    /**
     * Any status other than DEL, REJ or FAILED maps to the transferred text. onStart decides both
     * the tag icon and the loaders by comparing against this text.
     */
    public String statusText(@NonNull String status) {
        switch (status) {
            case "DEL":
            case "REJ":
                return getString(R.string.status_del);
            case "FAILED":
                return getString(R.string.status_failed);
            default:
                return getString(R.string.status_transfered);
        }
    }

    /**
     * Same mapping as statusText: DEL and REJ give toast_badge, FAILED gives btfailed, and any
     * other fetched value gives btjustofftrash.
     */
    public Bitmap statusImage(@NonNull String status) {
        switch (status) {
            case "DEL":
            case "REJ":
                return BitmapFactory.decodeResource(getResources(), R.drawable.toast_badge);
            case "FAILED":
                return BitmapFactory.decodeResource(getResources(), R.drawable.btfailed);
            default:
                return BitmapFactory.decodeResource(getResources(), R.drawable.btjustofftrash);
        }
    }
}
