package com.nornera.android.location.models;

import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.core.serialization.json.JsonReflector;
import com.nornera.android.core.serialization.json.JsonableModel;
import com.nornera.android.core.util.Utils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The Category class represents a category.
 * It is composed of an ID and name.
 */
public class Category extends JsonableModel
{

    /**
     * Only id counts in equals and hashCode, so two categories with the same id and different
     * names are equal and collapse in a Set.
     */
    @JsonField(key = "id") private String id;

    @JsonField(key = "name") private String name;

    private static final String OTHER_CATEGORY = "other";

    private static final long serialVersionUID = -1858487642117862196L;

    /**
     * Instantiates a new blank Category object.
     */
    public Category()
    {
        super();
    }

    /**
     * Instantiates a new Category object with a given category ID and category name.
     * @param id The category's ID.
     * @param name The category's name.
     */
    public Category(String id, String name)
    {
        this.id = id;
        this.name = name;
    }

    /**
     * Gets the category ID.
     * @return The category's ID.
     */
    public String getId()
    {
        return id;
    }

    /**
     * Sets the category's ID.
     * @param id The category's ID.
     */
    public void setId(String id)
    {
        this.id = id;
    }

    /**
     * Gets the category name.
     * @return The category's name.
     */
    public String getName()
    {
        return name;
    }

    /**
     * Sets the category's name.
     * @param name The category's name.
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        if (getClass() != obj.getClass())
        {
            return false;
        }
        Category other = (Category) obj;
        if (id == null)
        {
            if (other.id != null)
            {
                return false;
            }
        }
        else
        if (!id.equals(other.id))
        {
            return false;
        }
        return true;
    }

    static public List<Category> parseListFromJSONArray(JSONArray jsonArray) throws InvalidMappingException
    {
         // The returned list keeps duplicates, while parseSetFromJSON drops categories that share
         // an id.
         return JsonReflector.parseCollectionFromJSONArray(jsonArray, Category.class, new ArrayList<Category>());
    }

    static public JSONArray parseListToJSONArray(List<Category> categories) throws InvalidMappingException
    {
        return JsonReflector.parseCollectionToJSONArray(categories);
    }

    static public Set<Category> parseSetFromJSON(JSONObject jsonObject) throws InvalidMappingException
    {
        // Reads the array under the "categories" key. parseSetToJSON writes under the same key, so
        // the two round-trip.
        return JsonReflector.parseCollectionFromJSON(jsonObject, Category.class, "categories", new HashSet<Category>());
    }

    static public JSONObject parseSetToJSON(Set<Category> categories) throws InvalidMappingException
    {
        return JsonReflector.parseCollectionToJSON(categories, "categories");
    }

    static public Comparator<Category> getComparator()
    {
        return new Comparator<Category>()
        {

            @Override
            public int compare(Category lhs, Category rhs)
            {
                // Sorts the "other" category last. If both sides are "other", this returns 1
                // rather than 0. A null id or name throws NullPointerException.
                if (lhs.getId().equals(OTHER_CATEGORY))
                {
                    return 1;
                }
                if (rhs.getId().equals(OTHER_CATEGORY))
                {
                    return -1;
                }
                // Accents are stripped so accented names sort next to their plain-letter forms.
                // The comparison is still case-sensitive.
                return Utils.stripAccents(lhs.getName()).compareTo(Utils.stripAccents(rhs.getName()));
            }
        };
    }

    @Override
    public String toString()
    {
        // Returns null when no name has been set.
        return getName();
    }

}
