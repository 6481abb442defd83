// Stand-in for MineColonies' request token (host): the id of a request.
package com.minecolonies.api.colony.requestsystem.token;

import java.util.UUID;

public record StandardToken(UUID id) {
    public StandardToken() { this(UUID.randomUUID()); }
}
