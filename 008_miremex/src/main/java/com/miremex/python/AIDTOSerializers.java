/*
 * Uses one shared Jackson ObjectMapper to read ModelStructure from JSON text and BlockLibrary from
 * a stream, and to write any object as a JSON string.
 */
package com.miremex.python;

import com.miremex.python.dto.descriptor.BlockLibrary;
import com.miremex.python.dto.model.ModelStructure;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStream;

import lombok.SneakyThrows;

public class AIDTOSerializers {

    /**
     * All three methods use this one mapper, which keeps its default settings.
     */
    private static final ObjectMapper objectMapper = new ObjectMapper();

    @SneakyThrows
    public static ModelStructure readModelStructure(String json) {
        return objectMapper.readValue(json, ModelStructure.class);
    }

    @SneakyThrows
    public static String writeJSON(Object o) {
        return objectMapper.writeValueAsString(o);
    }

    @SneakyThrows
    public static BlockLibrary readBlockLibrary(InputStream is) {
        return objectMapper.readValue(is, BlockLibrary.class);
    }
}
