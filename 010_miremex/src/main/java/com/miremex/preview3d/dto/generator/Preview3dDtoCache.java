package com.miremex.preview3d.dto.generator;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.preview3d.dto.base.Preview3dDto;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public class Preview3dDtoCache {

    private Map<Long, Preview3dDto> dtoById = new HashMap<>();

    public Preview3dDto getDto(Long elementId) {
        // Returns null when nothing is cached for the id.
        return dtoById.get(elementId);
    }

    /**
     * Проверяет наличие dto-объекта в кеше
     * @param modelElement элемент для определения id
     * @return true, если в кеше есть dto-объект
     */
    public boolean isDtoExists(OMAbstractModelElement modelElement) {
        return dtoById.containsKey(modelElement.getId());
    }

    /**
     * Удаляет dto-объект из кеша по его id.
     * @param modelElement элемент для определения id
     */
    public void removeDto(OMAbstractModelElement modelElement) {
        dtoById.remove(Long.valueOf(modelElement.getId()));
    }

    /**
     * Кеширует dto-объект по id.
     * @param modelElement модельный элемент-источник
     * @param dto dto-объект
     */
    public void putDto(OMAbstractModelElement modelElement, Preview3dDto dto) {
        // Replaces any dto already cached under the same id.
        dtoById.put(modelElement.getId(), dto);
    }


    /**
     * @param ids список id искомых объектов
     * @return стрим из найденных в кеше dto-объектов.
     */
    public Stream<Preview3dDto> getStream(List<Long> ids) {
        // The map is read only when the stream is consumed, so puts or removes made before then
        // show in the result. Order follows ids; uncached ids are dropped, and repeated ids yield
        // the dto again.
        return ids.stream()
                .map(id -> dtoById.get(id))
                .filter(dto -> dto != null);
    }
}
