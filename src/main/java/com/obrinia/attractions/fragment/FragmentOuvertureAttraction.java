package com.obrinia.attractions.fragment;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrinia.attractions.R;
import com.obrinia.attractions.objects.Attraction;
import com.obrinia.attractions.objects.AttractionSection;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Classe qui gére l'affichage des attractions et de leurs status
 */
public class FragmentOuvertureAttraction extends Fragment {
    /**
     * Bundle keys used by newInstance and read back in onCreate.
     */
    private static final String LIST = "listAttractions";   //l'id de la liste d'attractions
    private static final String DATE = "dateMaj";           //id de la date

    private Context context;    //le contexte de l'application

    private ArrayList<Attraction> listAttractions = new ArrayList<>();  //la liste des attractions

    private String dateMaj;                 //la date de mise à jour du status des attractions
    private TextView date;                  //textView de la date

    /**
     * Distinct categories in first-appearance order. Index k here matches spinner position k + 1
     * and listOfAttractionsList index k.
     */
    List<String> listOfType = new ArrayList<>();    //liste des catégories d'attractions (pour le filtrage)

    private RecyclerView recyclerView;      //recyclerView pour la liste d'attractions
    /**
     * Replaced by a new instance on every spinner selection, so it must be set on the recycler
     * again each time.
     */
    private SectionedRecyclerViewAdapter sectionAdapter = new SectionedRecyclerViewAdapter();   //adapter du recyclerView
    private Spinner spinner;                 //spinner permettant le filtrage des attractions
    private List<String> adapterArray = new ArrayList<>();  //tableau d'adapter (pour le spinner)

    /**
     * Constructeur du fragment
     *
     * @param listAttractions   la liste des attractions à afficher
     * @param dateMaj           la date de la mise à jour des attractions
     * @return                  le fragment instancié
     */
    public static FragmentOuvertureAttraction newInstance(ArrayList<Attraction> listAttractions, String dateMaj) {
        FragmentOuvertureAttraction fragment = new FragmentOuvertureAttraction();
        Bundle args = new Bundle();
        args.putSerializable(LIST, listAttractions);
        args.putString(DATE, dateMaj);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * La première méthode appelée pour la création d'un fragment
     * @param savedInstanceState         les potentielles variables sauvegardées de la vue
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            listAttractions = (ArrayList<Attraction>) getArguments().getSerializable(LIST);
            dateMaj = getArguments().getString(DATE);
        }
    }

    /**
     * Méthode appelée au deuxième tour pour la création d'un fragment
     * @param inflater                  le fragment à gonfler
     * @param container                 le conteneur
     * @param savedInstanceState        les potentielles variables sauvegardées de la vue
     * @return                          la vue gonflée
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Get Context
        context = getContext();

        View view = inflater.inflate(R.layout.fragment_ouverture_attraction, container, false);
        getUI(view);
        date.setText(dateMaj);
        // Must run before buildArrayAdapter, which turns listOfType into the spinner entries.
        getType();  //Récupère toutes les catégories possibles d'attractions
        //Création de l'adapter pour afficher les différentes possibilités dans le spinner
        buildArrayAdapter();
        // The spinner reports its initial selection, position 0, once laid out. That fills the
        // list with all sections without an explicit call.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            //Quand un item a été sélectionné, on update le contenu du recyclerView
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    Log.d("FragmentPisteDetail", String.valueOf(i));
                    ajouterAttraction(i);
                    // ajouterAttraction creates a fresh adapter, so the one already attached would
                    // not reflect the new filter.
                    recyclerView.setAdapter(sectionAdapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        return view;
    }

    /**
     * Méthode qui instancie les différents éléments de la vue
     * @param view              la vue gonflée
     */
    public void getUI(View view) {
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        date = view.findViewById(R.id.date);
        spinner = view.findViewById(R.id.spinner);
        // SRC_ATOP tints only the opaque pixels of the background, keeping its shape.
        spinner.getBackground().setColorFilter(getResources().getColor(R.color.policeColor), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Méthode qui construit les sections d'attractions du recyclerView selon le choix du spinner
     * @param position                  la position de l'item dans le spinner
     */
    private void ajouterAttraction(int position) throws JSONException {
        // Reset sectionAdapter
        sectionAdapter = new SectionedRecyclerViewAdapter();
        // One list per category, in listOfType order. It is built even when a single category is
        // selected, so that position - 1 can index it.
        List<List<Attraction>> listOfAttractionsList = new ArrayList<>();
        // Run through all of the categories
        for (int k = 0; k < listOfType.size(); k++) {
            List<Attraction> listOfAttractions = new ArrayList<Attraction>();
            // Create a list of Attractions corresponding to this category
            for (int i = 0; i < listAttractions.size(); i++) {
                // A category stored as the text "null" is matched like any other string here and
                // only relabelled when displayed.
                if (listOfType.get(k).equals(listAttractions.get(i).getCategorie())) {
                    listOfAttractions.add(listAttractions.get(i));
                }
            }
            listOfAttractionsList.add(listOfAttractions);
            // If "All" selected
            if (position == 0) {
                // Remind that "null" categories correspond to "Autres" sections
                if (listOfType.get(k).equals("null")) {
                    sectionAdapter.addSection(new AttractionSection("Autre", listOfAttractionsList.get(k)));
                } else {
                    sectionAdapter.addSection(new AttractionSection(listOfType.get(k), listOfAttractionsList.get(k)));
                }
            }
        }
        // If a sector is selected instead of "All"
        if (position != 0) {
            // Spinner position p maps to category index p - 1, e.g. position 2 is
            // listOfType.get(1). The title is the spinner label, which already reads "Autre" for
            // "null" categories.
            if (adapterArray.get(position).equals("null")) {
                sectionAdapter.addSection(new AttractionSection("Autre", listOfAttractionsList.get(position - 1)));
            } else {
                sectionAdapter.addSection(new AttractionSection(adapterArray.get(position), listOfAttractionsList.get(position - 1)));
            }

        }
    }

    /**
     * Méthode qui construit les choix du spinner à partir des catégories d'attractions.
     */
    private void buildArrayAdapter() {
        adapterArray.clear();
        try {
            // Entry 0 is always the all-sectors label, which shifts the categories to positions
            // 1..n.
            adapterArray.add(getString(R.string.allSectors));
            for (int k = 0; k < listOfType.size(); k++) {
                // remind that "null" categories correspond to "Autres" section
                if (listOfType.get(k).equals("null")){
                    adapterArray.add("Autre");
                } else {
                    adapterArray.add(listOfType.get(k));
                }
            }
            ArrayAdapter<String> adp1 = new ArrayAdapter<String>(context, R.layout.spinner, adapterArray);
            adp1.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
            spinner.setAdapter(adp1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Méthode qui permet de trouver toutes les catégories possibles pour les attractions
     */
    private void getType() {
        // Starts afresh, since onCreateView runs again when the view is recreated.
        listOfType.clear();
        // Keeps each category once, in the order first met. With an empty list the spinner holds
        // only the all-sectors entry and no section is built.
        for (int i = 0; i < listAttractions.size(); i++) {
            if (i == 0) {
                try {
                    listOfType.add(listAttractions.get(i).getCategorie());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    if (!listOfType.contains(listAttractions.get(i).getCategorie())) {
                        listOfType.add(listAttractions.get(i).getCategorie());
                        Log.d("LISTOFTYPES", "type = " + listAttractions.get(i).getCategorie());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        Log.d("fragmentouvattractions", listOfType.toString());
    }
}
