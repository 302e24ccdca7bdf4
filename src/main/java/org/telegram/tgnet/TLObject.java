package org.telegram.tgnet;

/** A request to or an answer from the messenger's server. */
public class TLObject {
}
