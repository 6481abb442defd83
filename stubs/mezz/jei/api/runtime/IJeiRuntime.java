// Stand-in for JEI's runtime (host).
package mezz.jei.api.runtime;

import mezz.jei.api.helpers.IJeiHelpers;

public interface IJeiRuntime {
    IJeiHelpers getJeiHelpers();
    IRecipesGui getRecipesGui();
}
