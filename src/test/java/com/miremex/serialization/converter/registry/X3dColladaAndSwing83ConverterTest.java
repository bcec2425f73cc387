/*
 * Converts a one-triangle VRML file with WrlToX3dConverter and renames the result to box.x3d. A 3D
 * object in Main is pointed at that name, relative to the model folder, and
 * X3dColladaAndSwing83Converter is run on the model. The test then checks that no messages came
 * out, that the object now names a .dae file, and that this file holds a COLLADA root.
 */
package com.miremex.serialization.converter.registry;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.graphical.shapes.Object3D;
import com.miremex.ui.ConversionMessage;
import com.miremex.ui.WrlToX3dConverter;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Opening a model whose 3D object shows an X3D file converts the file to COLLADA in the model's 3d folder and points
 * the object at the new file.
 */
class X3dColladaAndSwing83ConverterTest {

    @Test
    void objectFileBecomesCollada(@TempDir Path dir) throws Exception {
        Path wrl = dir.resolve("box.wrl");
        // VRML 2.0 data: three points and one face closed by -1.
        Files.writeString(wrl, String.join("\n",
                "#VRML V2.0 utf8",
                "Shape {",
                "  geometry IndexedFaceSet {",
                "    coord Coordinate { point [ 0 0 0, 1 0 0, 1 0 1 ] }",
                "    coordIndex [ 0, 1, 2, -1 ]",
                "  }",
                "}", ""));
        File x3d = WrlToX3dConverter.convert(wrl.toFile());
        // The renamed file sits in the model folder, so the object can refer to it by its bare
        // name.
        Files.move(x3d.toPath(), dir.resolve("box.x3d"));
        Model model = new Model();
        model.setName("Plant");
        model.setModelFolder(dir.toString());
        ActiveObjectClass main = new ActiveObjectClass();
        main.setName("Main");
        model.addModelElement(main);
        Object3D box = new Object3D();
        box.setName("box");
        box.setFileName("box.x3d");
        main.addModelElement(box);

        List<ConversionMessage> messages = new ArrayList<>();
        new X3dColladaAndSwing83Converter().process(model, messages::add);

        assertTrue(messages.isEmpty(), messages.toString());
        assertTrue(box.getFileName().endsWith(".dae"), box.getFileName());
        // Path.resolve returns the given name itself when it is absolute, so this holds whether
        // the new name is relative or absolute.
        assertTrue(Files.readString(dir.resolve(box.getFileName())).contains("<COLLADA"), box.getFileName());
    }
}
