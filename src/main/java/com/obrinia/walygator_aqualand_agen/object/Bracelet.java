/*
 * Serializable pair of two strings, proprio and id, set once by the constructor and afterwards
 * only readable through the getters.
 */
package com.obrinia.walygator_aqualand_agen.object;

import java.io.Serializable;

public class Bracelet implements Serializable {

    private String proprio;
    private String id;

    public Bracelet(String proprio, String id) {
        this.proprio = proprio;
        this.id=id;
    }

    public String getProprio() {
        return proprio;
    }

    public String getId() {
        return id;
    }
}
