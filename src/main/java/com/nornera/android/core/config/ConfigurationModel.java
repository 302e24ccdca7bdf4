/*
 * A base class for a module's persisted configuration, built on PersistentJsonableModel. The
 * constructor calls reset and then restore, so saved values are laid over the defaults. Subclasses
 * declare their sections as JsonField fields. getAnalyticsConfig finds the DataControllerConfig
 * section by reflection unless a subclass overrides it.
 */
package com.nornera.android.core.config;

import android.content.Context;

import com.nornera.android.core.serialization.json.PersistentJsonableModel;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

/**
 * A module's stored remote configuration. On creation it takes its defaults (reset) and then what
 * an earlier run saved; the server's answer is parsed into it and saved again. It also keeps when
 * it was last updated and how often it asks to be fetched again (JSON keys "lst_up_ts" and
 * "su_time").
 */
public abstract class ConfigurationModel extends PersistentJsonableModel
{
    /**
     * 12 hours, which is 43,200,000 ms.
     */
    public static final long DEFAULT_SELF_UPDATE_TIME = TimeUnit.HOURS.toMillis(12);

    @JsonField(key = "lst_up_ts")
    public long mLastUpdateTimestamp;

    /**
     * Starts at the default and is replaced by the server's "su_time"; ConfigManager reads it to
     * set the reload interval.
     */
    @JsonField(key = "su_time")
    protected long mSelfUpdateInterval = DEFAULT_SELF_UPDATE_TIME;

    public ConfigurationModel(Context context, int version)
    {
        super(version);
        // reset runs before restore, so anything restore does not set keeps its default. It runs
        // inside this constructor, before a subclass's own field initializers, which Java applies
        // only after this constructor returns.
        reset();
        restore(context);
    }

    /** Back to the defaults, sub-configurations included. */
    public abstract void reset();

    /** Drops the saved configuration. */
    @Override
    public boolean clear(Context context)
    {
        return super.clear(context);
    }

    public long getSelfUpdateInterval()
    {
        return mSelfUpdateInterval;
    }

    /**
     * The configuration of the model's data controller, the analytics one, whose server time the
     * module keeps its clock by.
     */
    public DataControllerConfig getDataControllerConfig()
    {
        return getAnalyticsConfig();
    }

    /**
     * The analytics data controller's configuration: by default the model's first JSON field of
     * that type (null if it has none); a model that fills in defaults returns its own.
     */
    protected DataControllerConfig getAnalyticsConfig()
    {
        // Walks from the runtime class up to, but not including, ConfigurationModel, so a
        // subclass's fields are checked before its parents' fields, and fields of
        // ConfigurationModel itself are skipped.
        for (Class<?> type = getClass(); type != ConfigurationModel.class; type = type.getSuperclass())
        {
            for (Field field : type.getDeclaredFields())
            {
                // The field's type must be exactly DataControllerConfig, and the field must carry
                // a JsonField annotation.
                if (field.getType() == DataControllerConfig.class && field.isAnnotationPresent(JsonField.class))
                {
                    try
                    {
                        // Needed because such fields are usually private to the subclass.
                        field.setAccessible(true);
                        // The field's current value is returned and may be null if it was never
                        // set.
                        return (DataControllerConfig) field.get(this);
                    }
                    catch (IllegalAccessException e)
                    {
                        return null;
                    }
                }
            }
        }
        return null;
    }
}
