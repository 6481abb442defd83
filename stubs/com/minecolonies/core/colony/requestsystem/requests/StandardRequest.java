// Stand-in for MineColonies' request (host): what is asked for, and how far it got.
package com.minecolonies.core.colony.requestsystem.requests;

import com.minecolonies.api.colony.requestsystem.request.RequestState;
import com.minecolonies.api.colony.requestsystem.token.StandardToken;

public class StandardRequest {
    private final StandardToken id = new StandardToken();
    private final Object request;
    private RequestState state = RequestState.CREATED;

    public StandardRequest(Object request) { this.request = request; }

    public StandardToken getId() { return id; }
    public Object getRequest() { return request; }
    public RequestState getState() { return state; }
    public void setState(RequestState state) { this.state = state; }
}
