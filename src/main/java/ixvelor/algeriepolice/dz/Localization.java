/*
 * Lets the user pick a location by hand. A wilaya list loads in the background; choosing a wilaya
 * loads its communes, choosing a commune shows the street field, and submit passes the three
 * values to FaitSaillantActivity with gpsMode 0. Both loads run on AsyncTasks that return a list
 * of names, or null on any exception. A null result schedules the same load again every 3 seconds
 * while the activity lives. Each spinner's first entry is a header, so real items start at
 * position 1.
 */
package ixvelor.algeriepolice.dz;

import repository.LocationRepository;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class Localization extends BaseActivity {
    public Spinner wilayaSpinner;
    public Spinner communeSpinner;
    public EditText streetInput;
    public Button submitButton;
    public SharedPreferences prefs;
    public String lang;

    /**
     * Builds the adapter list as the header string followed by dataList, so the item at index k of
     * dataList sits at spinner position k + 1.
     */
    public final void populateSpinner(List<String> dataList, String type) {
        List<String> spinnerArray = new ArrayList<>();
        spinnerArray.add(getString(type == "wilaya" ? R.string.select_wilaya_header : R.string.select_commune_header));
        for (int i = 0; i < dataList.size(); i++) {
            spinnerArray.add(dataList.get(i));
        }

        ArrayAdapter adapter = new ArrayAdapter<String>(this, R.layout.custom_spinner, spinnerArray);
        adapter.setDropDownViewResource(R.layout.custom_spinner);

        // Only the two type values used in this class attach the adapter; for any other string the
        // adapter is built and then dropped.
        if (type == "wilaya") {
            wilayaSpinner.setAdapter(adapter);
        } else if (type == "commune") {
            communeSpinner.setAdapter(adapter);
        }
    }

    public final class WilayaLoadTask extends AsyncTask {
        @Override
        public final Object doInBackground(Object[] objects) {
            // Any exception in the load is swallowed and leaves the result null, which makes
            // onPostExecute schedule a retry.
            List<String> wilayaList = null;
            try {
                wilayaList = LocationRepository.loadWilayas(lang);
            } catch (Exception e) {
            }
            return wilayaList;
        }

        @Override
        public final void onPostExecute(Object o) {
            List<String> wilayaList = (List<String>) o;
            super.onPostExecute(wilayaList);

            if (wilayaList != null) {
                populateSpinner(wilayaList, "wilaya");
            } else {
                // A null result starts a new load task 3 s later, because an AsyncTask instance
                // cannot be executed twice; none once the screen is destroyed.
                wilayaSpinner.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isDestroyed()) {
                            new WilayaLoadTask().execute();
                        }
                    }
                }, 3000);
            }
        }
    }

    public final class CommuneLoadTask extends AsyncTask {
        public int wilayaId;

        @Override
        public final Object doInBackground(Object[] integers) {
            List<String> communeList = null;
            try {
                // Kept in a field so the delayed retry in onPostExecute reloads the same wilaya.
                wilayaId = (int) ((Integer[]) integers)[0];
                communeList = LocationRepository.loadCommunes(wilayaId, lang);
            } catch (Exception e) {
            }
            return communeList;
        }

        @Override
        public final void onPostExecute(Object o) {
            List<String> communeList = (List<String>) o;
            super.onPostExecute(communeList);

            if (communeList != null) {
                populateSpinner(communeList, "commune");
                // The commune spinner stays hidden until its first list arrives.
                communeSpinner.setVisibility(View.VISIBLE);
            } else {
                // Retries with the same wilaya 3 s later until a list comes back, and stops once
                // the screen is destroyed.
                communeSpinner.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isDestroyed()) {
                            new CommuneLoadTask().execute(new Integer[]{wilayaId});
                        }
                    }
                }, 3000);
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = getSharedPreferences("ALLO_P", Context.MODE_PRIVATE);
        // This language is passed to both loads; it is "fr" when no "lang" preference is stored.
        lang = prefs.contains("lang") ? prefs.getString("lang", null) : "fr";

        getSupportActionBar().setTitle(R.string.manual_localization_activity_button);
        setContentView(R.layout.activity_localization);

        // Assign xml
        wilayaSpinner = findViewById(R.id.wilayaSpinner);
        communeSpinner = findViewById(R.id.communeSpinner);
        streetInput = findViewById(R.id.nom);
        submitButton = findViewById(R.id.citizen_info_next_btn);

        // Customize spinner and input
        streetInput.setHint(R.string.street_input);
        wilayaSpinner.setPrompt(getString(R.string.select_wilaya_header));
        communeSpinner.setPrompt(getString(R.string.select_commune_header));
        // The commune spinner and the street field start hidden and appear one by one as
        // selections are made.
        communeSpinner.setVisibility(View.GONE);
        streetInput.setVisibility(View.GONE);

        // Fill wilaya spinner
        new WilayaLoadTask().execute();

        // Wilaya spinner change listener
        wilayaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is the header, so it loads nothing. Position i is passed as the
                // wilaya id; for example, the third listed wilaya loads communes for 3. The order
                // returned by loadWilayas must therefore match the ids that loadCommunes expects.
                if (i > 0) {
                    new CommuneLoadTask().execute(new Integer[]{i});
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Commune spinner change listener
        communeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Once shown, the street field stays visible even if the header is selected again.
                if (position > 0) {
                    streetInput.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ArrayAdapter uses the position as the item id, so an id below 1 means the header
                // or no selection at all.
                if (wilayaSpinner.getSelectedItemId() < 1) {
                    Toast.makeText(getApplicationContext(), R.string.no_wilaya_selected, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Before any commune list loads, the spinner has no adapter and no selection, so
                // this check also stops that case.
                if (communeSpinner.getSelectedItemId() < 1) {
                    Toast.makeText(getApplicationContext(), R.string.no_commune_selected, Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent intent = new Intent(getApplicationContext(), FaitSaillantActivity.class);
                // The extras carry the displayed names, not positions; the street may be empty
                // because it is never checked.
                intent.putExtra("wilaya",wilayaSpinner.getSelectedItem().toString());
                intent.putExtra("commune",communeSpinner.getSelectedItem().toString());
                intent.putExtra("rue",streetInput.getText().toString());
                intent.putExtra("gpsMode", 0);

                startActivity(intent);
            }
        });
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        // Besides the default back handling, a new MainActivity is started.
        Intent mainActivity = new Intent(this, MainActivity.class);
        startActivity(mainActivity);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        finish();
    }
}
