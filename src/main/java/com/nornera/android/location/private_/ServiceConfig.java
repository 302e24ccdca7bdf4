package com.nornera.android.location.private_;

import java.util.concurrent.TimeUnit;

/**
 * Configuration of the scanning service, such as how long it stays alive while idle.
 */
public final class ServiceConfig
{
    /**
     * 180 000 ms.
     */
    private static final long DEFAULT_IDLE_LIFESPAN = TimeUnit.MINUTES.toMillis(3);

    private long idleServiceLifespan;

    /**
     * Creates a config with default values.
     */
    public ServiceConfig(){
        resetToDefaults();
    }

    /**
     * A null value gives the default, so a model with nothing set builds the same config as the
     * no-argument constructor.
     */
    public ServiceConfig(Long idleServiceLifespan){
        this.idleServiceLifespan = (null != idleServiceLifespan) ? idleServiceLifespan : DEFAULT_IDLE_LIFESPAN;
    }

    /**
     * Gets the desired lifespan for the scanning service after all scanners gets idle.
     *
     * @return The lifespan.
     */
    public long getIdleServiceLifespan()
    {
        return idleServiceLifespan;
    }

    protected void resetToDefaults(){
        idleServiceLifespan = DEFAULT_IDLE_LIFESPAN;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        ServiceConfig that = (ServiceConfig) o;

        return idleServiceLifespan == that.idleServiceLifespan;
    }

    @Override
    public int hashCode()
    {
        return (int) (idleServiceLifespan ^ (idleServiceLifespan >>> 32));
    }

    @Override
    public String toString()
    {
        return "ServiceConfig{" +
                "idleServiceLifespan=" + idleServiceLifespan +
                '}';
    }
}
