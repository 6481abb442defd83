// Stand-in for JEI's focus factory (host).
package mezz.jei.library.focus;

import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.recipe.IFocus;
import mezz.jei.api.recipe.IFocusFactory;
import mezz.jei.api.recipe.RecipeIngredientRole;

public class FocusFactory implements IFocusFactory {
    @Override
    public <V> IFocus<V> createFocus(RecipeIngredientRole role, IIngredientType<V> ingredientType, V ingredient) {
        // No argument is checked here, while JEI's own factory rejects a null role, type or value.
        return new Focus<>(role, ingredientType, ingredient);
    }
}
