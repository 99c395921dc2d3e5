// Stands in for the host platform: custom tables, read and written in SQL on the table named by the code.
// Values are converted to the type of their column, as the host does for custom table fields.
package org.cyberix.service.custom;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import javax.ejb.Stateless;
import javax.inject.Inject;
import javax.persistence.EntityManager;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.util.pagination.PaginationConfiguration;
import org.cyberix.model.customEntities.CustomEntityTemplate;
import org.cyberix.model.shared.DateUtils;
import org.hibernate.Session;
import org.primefaces.model.SortOrder;

@Stateless
public class CustomTableService {

    @Inject
    private EntityManager entityManager;

    public EntityManager getEntityManager() {
        return entityManager;
    }

    public CustomEntityTemplate getCET(String code) {
        return new CustomEntityTemplate(code);
    }

    public Long create(String tableName, Map<String, Object> values) {
        Map<String, String> columns = columns(tableName);
        StringJoiner names = new StringJoiner(", ");
        StringJoiner marks = new StringJoiner(", ");
        List<Object> parameters = new ArrayList<>();
        values.forEach((column, value) -> {
            names.add(column(columns, tableName, column));
            marks.add("?");
            parameters.add(convert(value, columns.get(column)));
        });
        String sql = "insert into " + tableName + " (" + names + ") values (" + marks + ") returning id";
        return (Long) query(sql, parameters).get(0).get("id");
    }

    public void update(String tableName, Map<String, Object> values, boolean overwrite) {
        Map<String, String> columns = columns(tableName);
        StringJoiner assignments = new StringJoiner(", ");
        List<Object> parameters = new ArrayList<>();
        values.forEach((column, value) -> {
            if (!column.equals("id")) {
                assignments.add(column(columns, tableName, column) + " = ?");
                parameters.add(convert(value, columns.get(column)));
            }
        });
        parameters.add(convert(values.get("id"), columns.get("id")));
        execute("update " + tableName + " set " + assignments + " where id = ?", parameters);
    }

    public void updateValue(String tableName, Long id, String column, Object value) {
        Map<String, String> columns = columns(tableName);
        execute("update " + tableName + " set " + column(columns, tableName, column) + " = ? where id = ?",
                List.of(convert(value, columns.get(column)), id));
    }

    public boolean containsRecordOfTableByColumn(String tableName, String column, Long value) {
        Map<String, String> columns = columns(tableName);
        return !query("select id from " + tableName + " where " + column(columns, tableName, column) + " = ? limit 1", List.of(value)).isEmpty();
    }

    public Map<String, Object> getValues(String tableName, String[] fields, Map<String, Object> filters) {
        List<Map<String, Object>> rows = list(tableName, new PaginationConfiguration(null, 1, filters, null, List.of(fields)));
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * Filters: a plain key is equality on that column, "ne column" inequality and "inList column"
     * membership in a list.
     */
    public List<Map<String, Object>> list(String tableName, PaginationConfiguration configuration) {
        Map<String, String> columns = columns(tableName);
        StringJoiner fields = new StringJoiner(", ").setEmptyValue("*");
        if (configuration.getFetchFields() != null) {
            configuration.getFetchFields().forEach(field -> fields.add(column(columns, tableName, field)));
        }
        StringJoiner where = new StringJoiner(" and ", " where ", "").setEmptyValue("");
        List<Object> parameters = new ArrayList<>();
        Map<String, Object> filters = configuration.getFilters() == null ? Map.of() : configuration.getFilters();
        for (Map.Entry<String, Object> filter : filters.entrySet()) {
            String[] condition = filter.getKey().split(" ");
            String column = column(columns, tableName, condition[condition.length - 1]);
            if (condition[0].equals("inList")) {
                StringJoiner marks = new StringJoiner(", ", "(", ")").setEmptyValue("(null)");
                for (Object value : (Collection<?>) filter.getValue()) {
                    marks.add("?");
                    parameters.add(convert(value, columns.get(column)));
                }
                where.add(column + " in " + marks);
            } else {
                where.add(column + (condition[0].equals("ne") ? " <> ?" : " = ?"));
                parameters.add(convert(filter.getValue(), columns.get(column)));
            }
        }
        StringJoiner order = new StringJoiner(", ", " order by ", "").setEmptyValue(" order by id");
        Object[] sorts = configuration.getSortFieldsAndOrder();
        for (int i = 0; sorts != null && i + 1 < sorts.length; i += 2) {
            order.add(column(columns, tableName, (String) sorts[i]) + (sorts[i + 1] == SortOrder.DESCENDING ? " desc" : " asc"));
        }
        String limit = configuration.getNumberOfRows() == null ? "" : " limit " + configuration.getNumberOfRows();
        return query("select " + fields + " from " + tableName + where + order + limit, parameters);
    }

    private Map<String, String> columns(String tableName) {
        Map<String, String> columns = new HashMap<>();
        for (Map<String, Object> row : query("select column_name, data_type from information_schema.columns where table_name = ?",
                List.of(tableName))) {
            columns.put((String) row.get("column_name"), (String) row.get("data_type"));
        }
        if (columns.isEmpty()) {
            throw new BusinessException("No custom table " + tableName);
        }
        return columns;
    }

    private static String column(Map<String, String> columns, String tableName, String column) {
        if (!columns.containsKey(column)) {
            throw new BusinessException("No field " + column + " in custom table " + tableName);
        }
        return column;
    }

    private static Object convert(Object value, String type) {
        if (value == null || type == null) {
            return value;
        }
        String text = value.toString().trim();
        switch (type) {
        case "bigint":
        case "integer":
            return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(text);
        case "numeric":
            return value instanceof BigDecimal ? value : new BigDecimal(text);
        case "double precision":
            return value instanceof Number ? ((Number) value).doubleValue() : Double.valueOf(text);
        case "boolean":
            return value instanceof Boolean ? value : Boolean.valueOf(text);
        case "date":
            return new java.sql.Date(toDate(value, text).getTime());
        case "timestamp without time zone":
            return new Timestamp(toDate(value, text).getTime());
        default:
            return value instanceof Enum ? ((Enum<?>) value).name() : text;
        }
    }

    private static Date toDate(Object value, String text) {
        if (value instanceof Date) {
            return (Date) value;
        }
        Date date = DateUtils.parseDateWithPattern(text, text.contains("/") ? "dd/MM/yyyy" : "yyyy-MM-dd");
        if (date == null) {
            throw new BusinessException("Invalid date " + text);
        }
        return date;
    }

    private void execute(String sql, List<Object> parameters) {
        entityManager.unwrap(Session.class).doWork(connection -> prepare(connection, sql, parameters).executeUpdate());
    }

    private List<Map<String, Object>> query(String sql, List<Object> parameters) {
        return entityManager.unwrap(Session.class).doReturningWork(connection -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            try (ResultSet result = prepare(connection, sql, parameters).executeQuery()) {
                while (result.next()) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    for (int i = 1; i <= result.getMetaData().getColumnCount(); i++) {
                        row.put(result.getMetaData().getColumnName(i), result.getObject(i));
                    }
                    rows.add(row);
                }
            }
            return rows;
        });
    }

    private static PreparedStatement prepare(Connection connection, String sql, List<Object> parameters) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        for (int i = 0; i < parameters.size(); i++) {
            statement.setObject(i + 1, parameters.get(i));
        }
        return statement;
    }
}
