// Stand-in for MineColonies' citizen manager (host): the citizens by id.
package com.minecolonies.core.colony.managers;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import com.minecolonies.core.colony.CitizenData;

public class CitizenManager {
    private final Map<Integer, CitizenData> citizens = new LinkedHashMap<>();

    public void addCitizen(CitizenData citizen) { citizens.put(citizen.getId(), citizen); }
    public Collection<CitizenData> getCitizens() { return citizens.values(); }
    public CitizenData getCitizen(int id) { return citizens.get(id); }
}
