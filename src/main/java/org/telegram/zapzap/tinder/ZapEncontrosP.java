/*
 * Holds one entry of fifteen string fields: status, coordinates, names, phone, username, photo,
 * distance, a difference value and place details. Values are set only through the full constructor
 * and read back with getters. There are no setters, so fields never change after construction. The
 * no-argument constructor yields an object whose getters all return null. Coordinates and distance
 * are kept as text, so callers must parse them before doing any arithmetic.
 */
package org.telegram.zapzap.tinder;

public class ZapEncontrosP {

    private String status;
    private String lng;
    private String lat;
    private String id;
    private String nome;
    private String sobrenome;
    private String fone;
    private String username;
    private String foto;
    private String distance;
    private String diferenca;
    private String sexo;
    private String cidade;
    private String estado;
    private String pais;

    public ZapEncontrosP() { }

    /**
     * Arguments must follow the field order exactly. All fifteen are strings, so swapping two,
     * such as lat and lng, still compiles and silently stores the wrong values.
     */
    public ZapEncontrosP(String status, String lng, String lat, String id,
                         String nome, String sobrenome, String fone, String username,
                         String foto, String distance, String diferenca, String sexo,
                         String cidade, String estado, String pais)
    {
        super();
        this.status         = status;
        this.lng            = lng;
        this.lat            = lat;
        this.id             = id;
        this.nome           = nome;
        this.sobrenome      = sobrenome;
        this.fone           = fone;
        this.username       = username;
        this.foto           = foto;
        this.distance       = distance;
        this.diferenca      = diferenca;
        this.sexo           = sexo;
        this.cidade         = cidade;
        this.estado         = estado;
        this.pais           = pais;

    }

    public String getStatus()
    {
        return status;
    }

    public String getLng()
    {
        return lng;
    }

    public String getLat()
    {
        return lat;
    }

    public String getId()
    {
        return id;
    }

    public String getNome()
    {
        return nome;
    }

    public String getSobrenome()
    {
        return sobrenome;
    }

    public String getFone()
    {
        return fone;
    }

    public String getUsername()
    {
        return username;
    }

    public String getFoto()
    {
        return foto;
    }

    public String getDistance()
    {
        return distance;
    }

    public String getDiferenca()
    {
        return diferenca;
    }

    public String getSexo()
    {
        return sexo;
    }

    public String getCidade()
    {
        return cidade;
    }

    public String getEstado()
    {
        return estado;
    }

    public String getPais()
    {
        return pais;
    }

}
