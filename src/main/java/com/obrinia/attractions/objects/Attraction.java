/*
 * Plain data holder for one attraction or point of interest, filled once through the constructor
 * and read only through getters. Being Serializable lets whole ArrayLists of it travel in fragment
 * argument Bundles and as Intent extras between screens.
 */
package com.obrinia.attractions.objects;

import java.io.Serializable;

public class Attraction implements Serializable {
    private String nom;
    /**
     * Grouping key for the status list; the text "null" is shown as "Autre".
     */
    private String categorie;
    private String description;
    private String date;
    private String image;
    private String parc;    // nom du parc
    private int planX;      // coordonnée x sur le plan
    private int planY;      // coordonnée y sur le plan
    private String secteur;
    /**
     * One-letter code turned into a colour by AttractionSection: "O" green, "P" orange, "F" or
     * anything else red.
     */
    private String status;

    /**
     * Stores each argument as given, without checks.
     */
    public Attraction(String nomAttraction, String categorie, String descriptionAttraction, String dateouverture, String image, String parc, int planX, int planY, String secteur, String status) {
        nom = nomAttraction;
        this.categorie = categorie;
        description = descriptionAttraction;
        date = dateouverture;
        this.image = image;
        this.parc = parc;
        this.planX = planX;
        this.planY = planY;
        this.secteur = secteur;
        this.status = status;
    }

    public String getNom() {
        return nom;
    }

    public String getCategorie() {
        return categorie;
    }

    public String getDescription() {
        return description;
    }

    public String getDate() {
        return date;
    }

    public String getImage() {
        return image;
    }

    public String getParc() {
        return parc;
    }

    public int getPlanX() {
        return planX;
    }

    public int getPlanY() {
        return planY;
    }

    public String getSecteur() {
        return secteur;
    }

    public String getStatus() {
        return status;
    }
}
