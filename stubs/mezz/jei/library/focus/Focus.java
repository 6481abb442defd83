// Stand-in for JEI's focus (host).
package mezz.jei.library.focus;

import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.recipe.IFocus;
import mezz.jei.api.recipe.RecipeIngredientRole;

public record Focus<V>(RecipeIngredientRole getRole, IIngredientType<V> getType, V getValue) implements IFocus<V> {
}
