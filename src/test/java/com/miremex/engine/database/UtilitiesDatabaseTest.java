package com.miremex.engine.database;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The rewrite of the Querydsl classes that the code generator exports for a model's database. */
class UtilitiesDatabaseTest {

	/** An options-list column the class does not declare leaves the class as it is; the rest is still rewritten. */
	@Test
	void rewritesClassesWhenAnOptionsListColumnIsNotDeclared() throws Exception {
		Path dir = Files.createTempDirectory("qclasses");
		Path file = dir.resolve("qitems.java");
		Files.writeString(file, "public class qitems {\n"
				+ "\tpublic static final qitems INSTANCE = new qitems(\"items\");\n"
				+ "\tpublic final StringPath kind = createString(\"kind\");\n"
				+ "\tpublic final DateTimePath<java.sql.Timestamp> stamp = createDateTime(\"stamp\", java.sql.Timestamp.class);\n"
				+ "}\n");
		Method rewrite = UtilitiesDatabase.class.getDeclaredMethod("rewriteQClassFiles", File.class, List.class);
		rewrite.setAccessible(true);
		rewrite.invoke(null, dir.toFile(), List.of(
				new DatabaseCustomType(DatabaseColumnTypeEnum.OPTIONS_LIST, "items", "kind", "Kind"),
				new DatabaseCustomType(DatabaseColumnTypeEnum.OPTIONS_LIST, "items", "missing", "Other")));

		String content = Files.readString(file);
		assertTrue(content.contains("public final EnumPath<Kind> kind = createEnum(\"kind\", Kind.class);"), content);
		assertTrue(content.contains("DateTimePath<java.util.Date> stamp"), content);
	}

	/** The folder of the package the classes are exported into is found, and the classes in it are rewritten. */
	@Test
	void rewritesClassesInTheFolderOfTheirPackage() throws Exception {
		Path dir = Files.createTempDirectory("qclasses");
		Path file = Files.createDirectories(dir.resolve("model").resolve("db")).resolve("qitems.java");
		Files.writeString(file, "public class qitems {\n"
				+ "\tpublic static final qitems INSTANCE = new qitems(\"items\");\n"
				+ "\tpublic final StringPath kind = createString(\"kind\");\n"
				+ "}\n");
		Method packagePath = UtilitiesDatabase.class.getDeclaredMethod("buildPackagePath", String.class, String.class);
		packagePath.setAccessible(true);
		Method rewrite = UtilitiesDatabase.class.getDeclaredMethod("rewriteQClassFiles", File.class, List.class);
		rewrite.setAccessible(true);
		rewrite.invoke(null, new File((String) packagePath.invoke(null, dir.toString(), "model.db")), List.of(
				new DatabaseCustomType(DatabaseColumnTypeEnum.OPTIONS_LIST, "items", "kind", "Kind")));

		String content = Files.readString(file);
		assertTrue(content.contains("public final EnumPath<Kind> kind = createEnum(\"kind\", Kind.class);"), content);
	}
}
