// Stands in for the host platform: the API that writes records of custom tables.
package org.cyberix.api.custom;

import javax.ejb.Stateless;
import javax.inject.Inject;

import org.cyberix.api.dto.custom.CustomTableDataDto;
import org.cyberix.api.dto.custom.CustomTableRecordDto;
import org.cyberix.service.custom.CustomTableService;

@Stateless
public class CustomTableApi {

    @Inject
    private CustomTableService customTableService;

    public void create(CustomTableDataDto dto) {
        String tableName = customTableService.getCET(dto.getCustomTableCode()).getDbTablename();
        for (CustomTableRecordDto record : dto.getValues()) {
            customTableService.create(tableName, record.getValues());
        }
    }

    /** Updates the records identified by their "id" value. */
    public void update(CustomTableDataDto dto) {
        String tableName = customTableService.getCET(dto.getCustomTableCode()).getDbTablename();
        for (CustomTableRecordDto record : dto.getValues()) {
            customTableService.update(tableName, record.getValues(), Boolean.TRUE.equals(dto.getOverwrite()));
        }
    }
}
