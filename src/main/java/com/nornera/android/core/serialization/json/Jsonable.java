/*
 * Lets a model write its own JSON mapping in both directions; JsonReflector calls parseFromJSON on
 * nested models and parseToJSON when writing them.
 */
package com.nornera.android.core.serialization.json;

import com.nornera.android.core.exception.InvalidMappingException;

import org.json.JSONObject;

/**
 * A model that reads itself from, and writes itself to, a JSON object.
 */
public interface Jsonable
{
    void parseFromJSON(JSONObject json) throws InvalidMappingException;

    JSONObject parseToJSON() throws InvalidMappingException;
}
