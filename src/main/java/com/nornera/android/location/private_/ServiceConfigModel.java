/*
 * Holds the idle service lifespan parsed from JSON and turns it into a ServiceConfig, where a null
 * value means the default. clear sets it back to null.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.serialization.json.JsonableModel;

public class ServiceConfigModel extends JsonableModel
{
    @JsonField(key = "idle_serv_ls")
    private Long idleServiceLifespan;

    public ServiceConfigModel(){
        super();
    }

    public ServiceConfig toServiceConfig()
    {
        return new ServiceConfig(idleServiceLifespan);
    }


    public void clear()
    {
        idleServiceLifespan = null;
    }
}
