package com.obrinia.notifications.objects;

/**
 * One entry of the GET_NOTIFICATION reply. nouvelleNotif holds the server's ETAT, "nouveau" for
 * an unread notification; type is its TYPE, such as "PHOTO".
 */
public class Notification {

    private String titre;
    private String date;
    private String body;
    private String nouvelleNotif;
    private String type;

    public Notification(String titre, String date, String body, String nouvelleNotif, String type) {
        this.titre = titre;
        this.date = date;
        this.body = body;
        this.nouvelleNotif = nouvelleNotif;
        this.type = type;
    }

    public String getTitre() {
        return titre;
    }

    public String getDate() {
        return date;
    }

    public String getBody() {
        return body;
    }

    public String getNouvelleNotif() {
        return nouvelleNotif;
    }

    public String getType() {
        return type;
    }
}
