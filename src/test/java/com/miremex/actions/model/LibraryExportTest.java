/*
 * Tests two parts of the library export. ExternalizeLabelsUtility writes the library's labels to a
 * properties bundle, which is packed into a jar by JarCreator together with a German bundle;
 * loadParameterLabels then reads the translated strings back into the model objects when the
 * default locale is German. ModelExporter copies the model's class path entries into a lib folder,
 * which a library opened from the jar beside it finds through getClassPathEntriesFolder.
 */
package com.miremex.actions.model;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.ClassPathEntry;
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
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Properties;
import java.util.jar.JarFile;

import static org.junit.jupiter.api.Assertions.*;

/**
 * What the library export puts beside the library's classes: the labels' bundles in the jar
 * (read back in the user's language by a library opened from it) and the class path entries in
 * the lib folder next to it (where the opened library looks for them).
 */
class LibraryExportTest {

    @Test
    void labelsGoIntoTheLibraryJarAndComeBackTranslated(@TempDir Path dir) throws Exception {
        Model model = new Model();
        // The library's model file lies in the temporary folder, which also receives the bundle.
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
        // A predefined value's name is one of the labels that gets externalized.
        speed.getParamEditor().getPredefParamValues().add(fast);
        belt.addModelElement(speed);
        library.getAocEntries().add(new AOCEntry(belt, null, null));
        LibraryPaletteDescriptor palette = new LibraryPaletteDescriptor();
        // The category id "belts" has the display name "Belts".
        palette.setCategoryName("belts", "Belts");
        library.setPaletteDescriptor(palette);

        new ExternalizeLabelsUtility().process(library, dir.toString());

        Properties labels = new Properties();
        try (InputStream in = new FileInputStream(new File(dir.toFile(), "Conveyors.properties"))) {
            labels.load(in);
        }
        // The keys are recomputed with createKey, so the test doesn't depend on their format.
        String libraryKey = ExternalizeLabelsUtility.createKey(library, null);
        String speedKey = ExternalizeLabelsUtility.createKey(speed, null);
        String fastKey = ExternalizeLabelsUtility.createKey(fast, null);
        assertEquals("Conveyors", labels.getProperty(libraryKey));
        assertEquals("Speed", labels.getProperty(speedKey));
        assertEquals("fast", labels.getProperty(fastKey));
        // A category's key is "category_" followed by its id.
        assertEquals("Belts", labels.getProperty("category_belts"));
        // A descriptions file is also written next to the bundle.
        assertTrue(new File(dir.toFile(), "Conveyors.properties.descriptions").isFile());

        // a translator's German bundle beside it; the export packs both bundles
        Properties german = new Properties();
        // The German bundle uses the same keys as the default one.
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
        // The default bundle and the German one go into the same jar.
        jar.add(new File(dir.toFile(), "Conveyors.properties"));
        jar.add(germanFile);
        jar.close();

        Locale locale = Locale.getDefault();
        // The default locale is switched to German only while loading, and restored in finally so
        // later tests keep their locale even if loading throws.
        Locale.setDefault(Locale.GERMAN);
        try (JarFile opened = new JarFile(jarFile)) {
            ExternalizeLabelsUtility.loadParameterLabels(library, opened);
        } finally {
            Locale.setDefault(locale);
        }
        // Loading writes the translations into the library, the parameter editor, the predefined
        // value and the palette.
        assertEquals("Förderer", library.getName());
        assertEquals("Geschwindigkeit", speed.getParamEditor().getLabel());
        assertEquals("schnell", fast.getName());
        assertEquals("Bänder", palette.getCategoryName("belts"));
    }

    @Test
    void importedClassPathEntriesGoIntoTheLibFolderBesideTheJar(@TempDir Path dir) throws Exception {
        Path modelFolder = Files.createDirectories(dir.resolve("model"));
        Files.createDirectories(modelFolder.resolve("jars"));
        Files.writeString(modelFolder.resolve("jars/poi.jar"), "poi");
        Files.writeString(modelFolder.resolve("jars/profiler.jar"), "dev");
        Files.createDirectories(modelFolder.resolve("data/rates"));
        Files.writeString(modelFolder.resolve("data/rates/2024.csv"), "0.05");
        Model model = new Model();
        model.setModelFolder(modelFolder.toString());
        // The three entries differ in their flags; the profiler jar, the only one whose last flag
        // is false, is expected not to be copied.
        model.getClassPathEntries().add(new ClassPathEntry("jars/poi.jar", true, false, true));
        model.getClassPathEntries().add(new ClassPathEntry("jars/profiler.jar", true, false, false));
        model.getClassPathEntries().add(new ClassPathEntry("data", true, true, true));

        File lib = dir.resolve("export/lib").toFile();
        // The entries are copied into export/lib.
        ModelExporter.copyModuleClassPathEntries(model, lib.getPath(), false);

        assertEquals("poi", Files.readString(lib.toPath().resolve("poi.jar")));
        assertFalse(new File(lib, "profiler.jar").exists(), "entries only used while developing stay behind");
        Library opened = new Library();
        // Only the library's file name is set here, yet its class path folder is expected to be
        // where the export copied the entries.
        opened.setLibraryFileName(dir.resolve("export/Conveyors.jar").toString());
        // The folder entry's contents stay under data/rates.
        File rates = new File(new File(opened.getClassPathEntriesFolder(), "data"), "rates/2024.csv");
        assertEquals("0.05", Files.readString(rates.toPath()), "a folder entry keeps its name");
    }
}
