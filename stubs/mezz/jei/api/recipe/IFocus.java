// Stand-in for JEI's focus (host): an ingredient looked up in a role.
package mezz.jei.api.recipe;

import mezz.jei.api.ingredients.IIngredientType;

public interface IFocus<V> {
    RecipeIngredientRole getRole();
    IIngredientType<V> getType();
    V getValue();
}
