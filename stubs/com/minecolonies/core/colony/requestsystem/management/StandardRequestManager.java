// Stand-in for MineColonies' request manager (host): requests by token.
package com.minecolonies.core.colony.requestsystem.management;

import java.util.HashMap;
import java.util.Map;

import com.minecolonies.api.colony.requestsystem.token.StandardToken;
import com.minecolonies.core.colony.requestsystem.requests.StandardRequest;

public class StandardRequestManager {
    private final Map<StandardToken, StandardRequest> requests = new HashMap<>();

    public StandardToken addRequest(StandardRequest request) {
        requests.put(request.getId(), request);
        return request.getId();
    }

    public StandardRequest getRequestForToken(StandardToken token) { return requests.get(token); }
}
