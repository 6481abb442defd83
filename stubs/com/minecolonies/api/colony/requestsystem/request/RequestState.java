// Stand-in for MineColonies' request states (host).
package com.minecolonies.api.colony.requestsystem.request;

public enum RequestState { CREATED, ASSIGNED, IN_PROGRESS, RESOLVED, COMPLETED, CANCELLED, FAILED }
