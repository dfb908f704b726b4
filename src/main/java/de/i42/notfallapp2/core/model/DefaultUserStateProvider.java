/*
 * Implements UserStateProvider by passing every call straight to the Config given to the
 * constructor. User and emergency state therefore live wherever Config keeps them, with nothing
 * cached here.
 */
package de.i42.notfallapp2.core.model;

import de.i42.notfallapp2.core.utils.Config;

public class DefaultUserStateProvider implements UserStateProvider {

    Config config;

    public DefaultUserStateProvider(Config config) {
        this.config = config;
    }

    @Override
    public int getUserState() {
        return config.getUserState();
    }

    @Override
    public int getEmergency() {
        return config.getEmergencyState();
    }

    @Override
    public void setEmergency(int emergency) {
        config.setEmergencyState(emergency);
    }
}
