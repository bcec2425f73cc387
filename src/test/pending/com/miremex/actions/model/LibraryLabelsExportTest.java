package com.miremex.actions.model;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.graphical.variables.PredefParamValue;
import com.miremex.objectmodel.elements.library.AOCEntry;
import com.miremex.objectmodel.elements.library.Library;
import com.miremex.objectmodel.elements.library.LibraryPaletteDescriptor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Properties;
import java.util.jar.JarFile;

import static org.junit.jupiter.api.Assertions.*;

/**
 * A library's labels go into a bundle next to its model, the bundles go into the library jar
 * (as the library export adds them), and a library opened from the jar reads the labels of the
 * user's language back.
 */
class LibraryLabelsExportTest {

    @Test
    void labelsGoIntoTheLibraryJarAndComeBackTranslated(@TempDir Path dir) throws Exception {
        Model model = new Model();
        model.setFileName(new File(dir.toFile(), "Conveyors.alp").getPath());
        Library library = new Library();
        library.setName("Conveyors");
        model.addModelElement(library);
        ActiveObjectClass belt = new ActiveObjectClass();
        belt.setName("Belt");
        Parameter speed = new Parameter();
        speed.setName("speed");
        speed.getParamEditor().setLabel("Speed");
        PredefParamValue fast = new PredefParamValue();
        fast.setName("fast");
        speed.getParamEditor().getPredefParamValues().add(fast);
        belt.addModelElement(speed);
        library.getAocEntries().add(new AOCEntry(belt, null, null));
        LibraryPaletteDescriptor palette = new LibraryPaletteDescriptor();
        palette.setCategoryName("belts", "Belts");
        library.setPaletteDescriptor(palette);

        new ExternalizeLabelsUtility().process(library, dir.toString());

        Properties labels = new Properties();
        try (InputStream in = new FileInputStream(new File(dir.toFile(), "Conveyors.properties"))) {
            labels.load(in);
        }
        String libraryKey = ExternalizeLabelsUtility.createKey(library, null);
        String speedKey = ExternalizeLabelsUtility.createKey(speed, null);
        String fastKey = ExternalizeLabelsUtility.createKey(fast, null);
        assertEquals("Conveyors", labels.getProperty(libraryKey));
        assertEquals("Speed", labels.getProperty(speedKey));
        assertEquals("fast", labels.getProperty(fastKey));
        assertEquals("Belts", labels.getProperty("category_belts"));
        assertTrue(new File(dir.toFile(), "Conveyors.properties.descriptions").isFile());

        // a translator's German bundle beside it; the export packs both bundles
        Properties german = new Properties();
        german.setProperty(libraryKey, "Förderer");
        german.setProperty(speedKey, "Geschwindigkeit");
        german.setProperty(fastKey, "schnell");
        german.setProperty("category_belts", "Bänder");
        File germanFile = new File(dir.toFile(), "Conveyors_de.properties");
        try (OutputStream out = new FileOutputStream(germanFile)) {
            german.store(out, null);
        }
        File jarFile = new File(dir.toFile(), "export/Conveyors.jar");
        JarCreator jar = new JarCreator(jarFile.getPath());
        jar.open();
        jar.add(new File(dir.toFile(), "Conveyors.properties"));
        jar.add(germanFile);
        jar.close();

        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMAN);
        try (JarFile opened = new JarFile(jarFile)) {
            ExternalizeLabelsUtility.loadParameterLabels(library, opened);
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals("Förderer", library.getName());
        assertEquals("Geschwindigkeit", speed.getParamEditor().getLabel());
        assertEquals("schnell", fast.getName());
        assertEquals("Bänder", palette.getCategoryName("belts"));
    }
}
