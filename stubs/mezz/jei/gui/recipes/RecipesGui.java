// Stand-in for JEI's recipes screen (host): opening it shows the focuses asked for, and nothing else.
package mezz.jei.gui.recipes;

import java.util.List;

import mezz.jei.api.recipe.IFocus;
import mezz.jei.api.runtime.IRecipesGui;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class RecipesGui extends Screen implements IRecipesGui {
    private List<IFocus<?>> focuses = List.of();

    public RecipesGui() { super(Component.literal("Recipes")); }

    @Override
    public void show(List<IFocus<?>> focuses) {
        this.focuses = List.copyOf(focuses);
        Minecraft.getInstance().setScreen(this);
    }

    public List<IFocus<?>> getFocuses() { return focuses; }
}
