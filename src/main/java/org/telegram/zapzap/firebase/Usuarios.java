/*
 * Holds a user record: names, phone, device identifiers, user agent, version, bandeira and a
 * timestamp, each read through a getter. bandeira is the only field with a setter, so it alone can
 * be changed once an instance exists.
 */
package org.telegram.zapzap.firebase;

public class Usuarios {

    private String nome;
    private String sobrenome;
    private String fone;
    private String ipAdress;
    private String AdvertisingId;
    private String regid;
    private String username;
    private String ua;
    private String bandeira;
    private long timestamp;
    private String versao;

    public String getNome() {
        return nome;
    }

    public String getSobrenome() {
        return sobrenome;
    }

    public String getFone() {
        return fone;
    }

    public String getIpAdress() {
        return ipAdress;
    }

    public String getAdvertisingId() {
        return AdvertisingId;
    }

    public String getRegid() {
        return regid;
    }

    public String getUsername() {
        return username;
    }

    public String getUa() {
        return ua;
    }

    public String getBandeira() {
        return bandeira;
    }

    /**
     * Plain assignment with no checks; a null argument is stored as given.
     */
    public void setBandeira(String bandeira) { this.bandeira = bandeira; }

    public long getTimestamp() {
        return timestamp;
    }
}
