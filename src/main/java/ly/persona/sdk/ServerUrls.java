/*
 * Fixes the server base address once, when the class loads, from the zapzap.backend property.
 */
package ly.persona.sdk;

/** The ad server's base address: the stand-in on the host of the setting zapzap.backend. */
final class ServerUrls {

    static final String PERSONA = "http://" + System.getProperty("zapzap.backend") + "/persona";
}
