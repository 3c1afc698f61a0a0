package dev.dorlafen.client.fabric;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import dev.dorlafen.client.ui.SettingsScreen;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Points Mod Menu's configure button at Chroma Studio's settings screen.
 */
@Environment(EnvType.CLIENT)
public class ModMenuIntegration implements ModMenuApi {

    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        // Mod Menu passes the parent screen to the factory, so the settings screen's constructor
        // must accept it.
        return SettingsScreen::new;
    }
}
