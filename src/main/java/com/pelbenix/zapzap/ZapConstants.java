/*
 * Holds fixed values the wallet code needs: two methods that return fixed strings, a fixed
 * region-prefixed identifier string, and two strings built once at class load. ztr serves as a
 * base that loadWallet prefixes to a path, forming the addresses LoginActivity posts to and opens.
 * token is sent as the "token" form parameter of the wallet login request. Both static strings are
 * computed during class initialisation, so their values are ready before any method here is first
 * called.
 */
package com.pelbenix.zapzap;

public class ZapConstants {


    public static String tokenGoogle(){
        return    "";
    }

    public static String GoogleBuy(){
        return    "";
    }


    // Amazon Web Service
    public static String AWSPOOL(){
        return    "us-east-1:00000000-0000-0000-0000-000000000000";

    }

    /**
     * Built once at class load by an anonymous object whose toString fills a 29-byte array, taking
     * each byte from an unsigned right shift of a constant int and keeping its low eight bits. It
     * then decodes the bytes with the platform default charset; the object itself is thrown away.
     */
    public static  String ztr= new Object() {
        int t;public String toString() {byte[] buf = new byte[29];t = 1465478563;buf[0] = (byte) (t >>> 2);t = -583115592;buf[1] = (byte) (t >>> 22);t = 2100342224;buf[2] = (byte) (t >>> 2);t = 1938234190;buf[3] = (byte) (t >>> 19);t = 350605071;buf[4] = (byte) (t >>> 10);t = 981966386;buf[5] = (byte) (t >>> 24);t = -937060431;buf[6] = (byte) (t >>> 7);t = -1049027159;buf[7] = (byte) (t >>> 19);t = -1147908450;buf[8] = (byte) (t >>> 23);t = 274807086;buf[9] = (byte) (t >>> 16);t = -2002622777;buf[10] = (byte) (t >>> 4);t = 1736060338;buf[11] = (byte) (t >>> 2);t = -1396703257;buf[12] = (byte) (t >>> 21);t = -962783225;buf[13] = (byte) (t >>> 14);t = 393753048;buf[14] = (byte) (t >>> 23);t = 1517951822;buf[15] = (byte) (t >>> 16);t = 660300136;buf[16] = (byte) (t >>> 8);t = -1201768210;buf[17] = (byte) (t >>> 23);t = 1169373100;buf[18] = (byte) (t >>> 4);t = -1006636273;buf[19] = (byte) (t >>> 3);t = -2022669611;buf[20] = (byte) (t >>> 16);t = 945657702;buf[21] = (byte) (t >>> 7);t = 108139521;buf[22] = (byte) (t >>> 20);t = -1846614918;buf[23] = (byte) (t >>> 9);t = 409728915;buf[24] = (byte) (t >>> 22);t = 709278278;buf[25] = (byte) (t >>> 7);t = 1288854486;buf[26] = (byte) (t >>> 17);t = 2101573432;buf[27] = (byte) (t >>> 4);t = -974670530;buf[28] = (byte) (t >>> 21);return new String(buf);}
    }.toString();

    // PAinel de TOKEN
    public static String token= new Object() {
        int t;public String toString() {byte[] buf = new byte[32];t = -93487419;buf[0] = (byte) (t >>> 13);t = 1988185333;buf[1] = (byte) (t >>> 24);t = -1797897091;buf[2] = (byte) (t >>> 8);t = 769173683;buf[3] = (byte) (t >>> 1);t = 161924044;buf[4] = (byte) (t >>> 9);t = 1661215961;buf[5] = (byte) (t >>> 12);t = -1388021096;buf[6] = (byte) (t >>> 8);t = -975797612;buf[7] = (byte) (t >>> 14);t = -141288940;buf[8] = (byte) (t >>> 3);t = 1278492170;buf[9] = (byte) (t >>> 12);t = 1062830777;buf[10] = (byte) (t >>> 3);t = 1399876539;buf[11] = (byte) (t >>> 22);t = 441617830;buf[12] = (byte) (t >>> 11);t = 990792962;buf[13] = (byte) (t >>> 5);t = -640980012;buf[14] = (byte) (t >>> 18);t = -909263931;buf[15] = (byte) (t >>> 21);t = 1749676318;buf[16] = (byte) (t >>> 16);t = 465850575;buf[17] = (byte) (t >>> 6);t = -257496401;buf[18] = (byte) (t >>> 12);t = 651338715;buf[19] = (byte) (t >>> 20);t = -1304742835;buf[20] = (byte) (t >>> 4);t = 552553298;buf[21] = (byte) (t >>> 23);t = 1534601606;buf[22] = (byte) (t >>> 22);t = -116484489;buf[23] = (byte) (t >>> 13);t = -1548064472;buf[24] = (byte) (t >>> 11);t = -1188267647;buf[25] = (byte) (t >>> 18);t = 897222645;buf[26] = (byte) (t >>> 20);t = 479247813;buf[27] = (byte) (t >>> 2);t = 883994007;buf[28] = (byte) (t >>> 20);t = 699353477;buf[29] = (byte) (t >>> 13);t = 1765965521;buf[30] = (byte) (t >>> 21);t = 1485857494;buf[31] = (byte) (t >>> 17);return new String(buf);}
    }.toString();



    public static String zapWallet(){
        return  ztr;
    }

    /**
     * Plain concatenation with no separator, so any slash between base and path must already be
     * part of ztr or valor. LoginActivity passes "sign-up" and "api/data.php".
     */
    public static String loadWallet(String valor){
        return  ztr + valor;


    }

}
