/*
 * Base for models whose annotated fields are copied to and from a JSONObject by JsonReflector;
 * parsing, serializing and the JSONObject constructor all delegate there and share its
 * InvalidMappingException.
 */
package com.nornera.android.core.serialization.json;

import com.nornera.android.core.exception.InvalidMappingException;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONObject;

/**
 * Abstract class to assist building JSON parsers of a given model based on a defined schema.
 * Each schema.field must be annotated with a {@link JsonableModel.JsonField} pointing to the json
 * key and if it is required.
 *
 * @see JsonableModel.JsonField
 */
public abstract class JsonableModel implements Jsonable
{

    /**
     * Runtime retention lets JsonReflector read key and required by reflection while the program
     * runs.
     */
    @Retention(RetentionPolicy.RUNTIME)
    public @interface JsonField
    {

        String key();

        boolean required() default false;

    }

    public JsonableModel()
    {
        super();
    }

    public JsonableModel(JSONObject jsonObj) throws InvalidMappingException
    {
        super();
        // Runs before subclass constructors and field initializers, so a subclass field with an
        // initializer is reassigned after parsing.
        parseFromJSON(jsonObj);
    }

    @Override
    public void parseFromJSON(JSONObject json) throws InvalidMappingException
    {
        JsonReflector.populateFromJSON(json, this);
    }

    @Override
    public JSONObject parseToJSON() throws InvalidMappingException
    {
        return JsonReflector.reflectToJSON(this);
    }

}
