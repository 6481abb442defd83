// Stand-in for JEI's runtime (host): its helpers and its recipes screen.
package mezz.jei.library.runtime;

import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.runtime.IJeiRuntime;
import mezz.jei.api.runtime.IRecipesGui;
import mezz.jei.gui.recipes.RecipesGui;
import mezz.jei.library.focus.FocusFactory;

public class JeiRuntime implements IJeiRuntime {
    private final FocusFactory focusFactory = new FocusFactory();
    /**
     * This recipes screen only keeps the focuses and opens itself, while JEI's screen lists the
     * recipes that match them.
     */
    private final RecipesGui recipesGui = new RecipesGui();

    @Override public IJeiHelpers getJeiHelpers() { return () -> focusFactory; }
    @Override public IRecipesGui getRecipesGui() { return recipesGui; }
}
