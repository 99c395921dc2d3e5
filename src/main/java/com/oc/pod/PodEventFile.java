/*
 * Wraps one CSV file of events: it checks the file name and header row, reads the rows into maps,
 * and moves the file between sibling folders under a common root. isValidPodFile picks the
 * required headers from the file-name prefix and reads only the first line. toPodEvents reads
 * generic event rows and converts known columns to Boolean, Double or Date; toPsPodEvents folds
 * consecutive rows sharing an ID_HEADER into one map per event. Each move resolves against the
 * grandparent of the current path and updates csvFilePath, so later moves and getFileName follow
 * the file. Read and move failures are recorded on the shared execution result and logged rather
 * than propagated.
 */
package com.oc.pod;

import com.fasterxml.jackson.databind.MappingIterator;
import com.fasterxml.jackson.dataformat.csv.CsvMapper;
import com.fasterxml.jackson.dataformat.csv.CsvSchema;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PodEventFile {

    public static final String CSV_SEPARATOR = ",";
    public static final String REJECTED_FOLDER = "rejected/";
    public static final String STARTS_WITH_FILE_C15 = "C15";
    public static final String STARTS_WITH_FILE_ADIF = "ADIF";
    public static final String STARTS_WITH_FILE_C12 = "C12";
    public static final String STARTS_WITH_FILE_PS = "B2B_PS";
    public static final String FILE_NAME = "_POD_EVENT_";
    public static final String FILE_TYPE = ".csv";
    public static final String CF_PEVENT_PS = "cf_pevent_ps_";
    public static final String CF_PEVENT_PS_CLASSE = "cf_pevent_ps_classe_";
    protected static final String[] FILE_HEADERS_TO_CHECK_CX = {"EVENT_ID", "EXT_ID"};
    private static final String FILE_FIELD_ID_HEADER = "ID_HEADER";
    /**
     * Header names a B2B_PS file must carry in its first line; C12, C15 and ADIF files are checked
     * against FILE_HEADERS_TO_CHECK_CX instead.
     */
    protected static final String[] FILE_HEADERS_TO_CHECK_PS = {"ID", FILE_FIELD_ID_HEADER};
    private static final String PROCESSED_FOLDER = "processed/";
    private static final String ONGOING_FOLDER = "ongoing/";
    private static final String CF_PEVENT_ID_FIELD = "cf_pevent_id";
    private static final String FILE_FIELD_PS = "PS";
    private static final String FILE_FIELD_CLASSE_TEMPORELLE = "CLASSE_TEMPORELLE";
    private static final Logger logger = LoggerFactory.getLogger(PodEventFile.class);
    /**
     * Shared sink for the error messages and move reports written by every method here; the caller
     * reads it after the job.
     */
    protected final JobExecutionResultImpl executionResult;
    /**
     * Current location of the file; moveTo replaces it after each successful move, so it is not
     * fixed at construction.
     */
    private Path csvFilePath;

    public PodEventFile(JobExecutionResultImpl executionResult, Path csvFilePath) {
        this.executionResult = executionResult;
        this.csvFilePath = csvFilePath;
    }

    /**
     * The checks short-circuit left to right, so the file is opened only when the name contains
     * _POD_EVENT_ and ends in .csv, as in C15_POD_EVENT_x.csv.
     */
    public boolean isValidPodFile() {
        String fileName = getFileName();
        return (fileName.contains(FILE_NAME)) && (fileName.endsWith(FILE_TYPE)) && (hasHeaders(getHeaders(fileName)));
    }

    /**
     * Chooses the required headers from the name prefix; any other prefix returns null, which
     * hasHeaders treats as invalid.
     */
    private String[] getHeaders(String fileName) {
        if (fileName.startsWith(STARTS_WITH_FILE_C12) ||
                fileName.startsWith(STARTS_WITH_FILE_C15) ||
                fileName.startsWith(STARTS_WITH_FILE_ADIF)) {
            return FILE_HEADERS_TO_CHECK_CX;
        } else if (fileName.startsWith(STARTS_WITH_FILE_PS)) {
            return FILE_HEADERS_TO_CHECK_PS;
        }
        return null;
    }

    private boolean hasHeaders(String... headers) {
        // A file of no known type has no headers to check and is not valid.
        if (headers == null) {
            return false;
        }
        // Only the first line is read, and the stream is closed by the try block so the file can
        // be moved afterwards.
        try (Stream<String> csvFileLines = Files.lines(csvFilePath)) {
            // Every character other than letters, digits, underscore and comma is removed before
            // splitting, so a quoted line such as "EVENT_ID","EXT_ID",X yields EVENT_ID, EXT_ID
            // and X. An empty file gives a single empty name, so every required header is reported
            // missing.
            List<String> fileHeaders = Arrays
                    .stream(csvFileLines.findFirst().orElse("").strip().replaceAll("[^a-zA-Z0-9_,]", "").split(CSV_SEPARATOR))
                    .collect(Collectors.toList());
            List<String> missing = Stream.of(headers)
                    .filter(header -> !fileHeaders.contains(header))
                    .collect(Collectors.toList());
            // A file missing one of the headers, or that cannot be read, is not valid.
            if (!missing.isEmpty()) {
                logger.error("these headers are missing {}", missing);
            }
            return missing.isEmpty();
        } catch (IOException e) {
            executionResult.registerError("There was an error in reading headers from " + csvFilePath);
            logger.error("There was an error in reading headers from " + csvFilePath, e);
            return false;
        }
    }

    public void moveToRejected() {
        // Moves go to a sibling of the folder holding the file: a file at root/x/f.csv lands in
        // root/rejected/f.csv. Because ongoing/ is also a sibling, the file can move on from there
        // to processed or rejected.
        Path podRootPath = csvFilePath.getParent().getParent();
        moveTo(podRootPath.resolve(REJECTED_FOLDER + csvFilePath.getFileName()));
    }

    public void moveToProcessed() {
        Path podRootPath = csvFilePath.getParent().getParent();
        moveTo(podRootPath.resolve(PROCESSED_FOLDER + csvFilePath.getFileName()));
    }

    private void moveTo(Path destination) {
        try {
            // The target folder is created on first use; the mkdirs result is not checked, and any
            // remaining problem surfaces as the IOException from the move.
            if (!destination.toFile().getParentFile().exists()) {
                destination.toFile().getParentFile().mkdirs();
            }
            // REPLACE_EXISTING overwrites a file of the same name already in the target folder.
            // The returned path becomes the new csvFilePath; on failure csvFilePath keeps the old
            // location.
            csvFilePath = Files.move(csvFilePath, destination, StandardCopyOption.REPLACE_EXISTING);
            executionResult.addReport("\nfile moved to " + destination.toAbsolutePath());
        } catch (IOException e) {
            executionResult.registerError("there was an error during file moving to" + destination.toAbsolutePath());
            logger.error("file moving to {} error \n {}", destination.toAbsolutePath(), e);
        }
    }

    public List<Map<String, Object>> toPodEvents() {
        CsvMapper csvMapper = new CsvMapper();
        // An empty schema with withHeader makes the first row supply the column names, so each
        // later row becomes a map keyed by those names.
        CsvSchema podEventCsvSchema =
                CsvSchema.builder()
                        .build()
                        .withHeader();
        try (MappingIterator<Map<String, Object>> mappingIterator = csvMapper.readerWithTypedSchemaFor(Map.class)
                    .with(podEventCsvSchema)
                    .readValues(new File(csvFilePath.toUri()))) {
            return convertToType(mappingIterator.readAll());
        } catch (IOException e) {
            executionResult.registerError("there was a csv file parsing error");
            logger.error("there was a csv file parsing error {}",e.getMessage());
            logger.error(e.getMessage(),e);
            // A file that cannot be read is rejected here, and the empty list returned is the same
            // as for a file with no data rows; only the registered error tells them apart.
            moveToRejected();
            return Collections.emptyList();
        }
    }

    /**
     * Each row is rebuilt in a new map: the typed parsers run first, then any column they did not
     * claim is copied only if it is non-blank. Blank typed columns are kept as null-valued keys,
     * so the copy loop cannot overwrite them.
     */
    private List<Map<String, Object>> convertToType(List<Map<String, Object>> podEventLines) {
        return podEventLines
                .stream()
                .<Map<String, Object>>map(csvPodEventLine -> {
                    HashMap<String, Object> convertedCsvPodEventLine = new HashMap<>();
                    try {
                        parsingBooleanValues(csvPodEventLine, convertedCsvPodEventLine);
                        parsingIntegerValues(csvPodEventLine, convertedCsvPodEventLine);
                        parsingDoubleValues(csvPodEventLine, convertedCsvPodEventLine);
                        parsingDateValues(csvPodEventLine, convertedCsvPodEventLine);

                        csvPodEventLine.forEach((key, value) -> {
                            if (!(convertedCsvPodEventLine.containsKey(key))) {
                                if (value != null && !value.toString().trim().isBlank()) {
                                    convertedCsvPodEventLine.put(key, value);
                                }
                            }
                        });
                        return convertedCsvPodEventLine;
                    } catch (Exception e) {
                        executionResult.registerError("there was a csv file parsing error");
                        logger.error("there was a csv file parsing error {}",e.getMessage());
                        logger.error(e.getMessage(),e);
                        return new HashMap<>();
                    }
                }).collect(Collectors.toList());
    }

    public String getFileName() {
        return csvFilePath.getFileName().toString();
    }

    public void moveToOngoing() {
        Path podRootPath = csvFilePath.getParent().getParent();
        moveTo(podRootPath.resolve(ONGOING_FOLDER + csvFilePath.getFileName()));
    }

    /**
     * The ids of the grouped events are appended to listIdEvent in place. Rows are read completely
     * before grouping, so a read failure adds no ids; a non-numeric ID_HEADER keeps those before it.
     */
    public List<Map<String, Object>> toPsPodEvents(List<Long> listIdEvent) {
        CsvMapper mapper = new CsvMapper(); // CSV data type mapper.
        // The separator is set from CSV_SEPARATOR's first character, so the reader and the header
        // check split on the same comma.
        CsvSchema schema = CsvSchema.builder().build().withHeader().withColumnSeparator(CSV_SEPARATOR.charAt(0)); // CSV header and data type.
        try (MappingIterator<Map<String, Object>> iterator =
                    mapper.readerWithSchemaFor(Map.class)
                            .with(schema)
                            .readValues(csvFilePath.toFile())) {
            return convertToPsPod(iterator.readAll(), listIdEvent);


        } catch (IOException | NumberFormatException e) {
            String fileName = getFileName();
            executionResult.registerError(String.format("Fichier PoD_Event %s est non conforme", fileName));
            logger.error("error when parsing file : " + fileName, e);
            // A file that cannot be parsed, or whose ID_HEADER is not a number, is moved to
            // rejected, and the empty list below is returned.
            moveToRejected();

        }
        return Collections.emptyList();

    }

    /**
     * Rows are grouped only while they are adjacent: ids 5, 5, 7 give two maps, and 5, 7, 5 give
     * three, with 5 appended to listIdEvent twice.
     */
    private List<Map<String, Object>> convertToPsPod(List<Map<String, Object>> readAll, List<Long> listIdEvent) {
        // True until the first row has been handled; that row opens the first group without
        // flushing a previous one.
        boolean isFindStartLine = true;
        Map<String, Object> mapPs = new HashMap<>();
        List<Map<String, Object>> listPs = new ArrayList<>();
        long idEventBefore = 0;
        // Suffix for the PS and class columns within the current group; it restarts at 1 for each
        // new id.
        int i = 1;
        for (Map<String, Object> line : readAll) {
            // A missing or non-numeric ID_HEADER throws NumberFormatException, which toPsPodEvents
            // turns into a rejected file.
            long idEventCurrent = Long.parseLong(String.valueOf(line.get(FILE_FIELD_ID_HEADER)));
            if (!isFindStartLine) {
                if (idEventCurrent == idEventBefore) {

                    // Same id as the previous row: its PS and class are stored under the next
                    // suffix, so a third row of one event gives cf_pevent_ps_3.
                    mapPs.put(CF_PEVENT_PS + i, line.get(FILE_FIELD_PS));
                    mapPs.put(CF_PEVENT_PS_CLASSE + i, line.get(FILE_FIELD_CLASSE_TEMPORELLE));
                } else {
                    // The finished group is appended only when the previous id is non-zero.
                    if (idEventBefore != 0) {
                        listPs.add(mapPs);
                    }
                    i = 1;
                    listIdEvent.add(idEventCurrent);

                    mapPs = new HashMap<>();
                    mapPs.put(CF_PEVENT_ID_FIELD, idEventCurrent);
                    mapPs.put(CF_PEVENT_PS + i, line.get(FILE_FIELD_PS));
                    mapPs.put(CF_PEVENT_PS_CLASSE + i, line.get(FILE_FIELD_CLASSE_TEMPORELLE));
                }
            } else {
                isFindStartLine = false;
                listIdEvent.add(idEventCurrent);

                mapPs.put(CF_PEVENT_ID_FIELD, idEventCurrent);
                mapPs.put(CF_PEVENT_PS + i, line.get(FILE_FIELD_PS));
                mapPs.put(CF_PEVENT_PS_CLASSE + i, line.get(FILE_FIELD_CLASSE_TEMPORELLE));
            }
            idEventBefore = idEventCurrent;
            // Advanced after every row, including the one that opened a group, so a group begun
            // with suffix 1 continues at 2.
            i++;

        }
        // The last group is appended here because no later id flushes it; with no rows at all the
        // result holds one empty map.
        listPs.add(mapPs);
        return listPs;
    }

    /**
     * Each named column that is present is stored as null when blank, otherwise via
     * Boolean.valueOf, so only a case-insensitive "true" gives true and any other text gives
     * false.
     */
    private void parsingBooleanValues(Map<String, Object> csvPodEventLine, HashMap<String, Object> convertedCsvPodEventLine) {
        Stream.of("BORNE_FIXE", "SENSIBLE_PRM", "AUTOPRODUCTEUR", "AUTOCONSO_COLLECTIF",
                        "TELE_OPER")
                .filter(key -> Objects.nonNull(csvPodEventLine.get(key)))
                .forEach(key -> {
                    Object obj = csvPodEventLine.get(key);
                    if (obj.toString().trim().isBlank()) {
                        convertedCsvPodEventLine.put(key, null);
                    } else {
                        convertedCsvPodEventLine.put(key, Boolean.valueOf((String) obj));
                    }
                });
    }

    /**
     * Present GPS columns become Double, or null when blank; text that is not a number throws
     * NumberFormatException, which convertToType catches for the whole row.
     */
    private void parsingDoubleValues(Map<String, Object> csvPodEventLine, HashMap<String, Object> convertedCsvPodEventLine) {
        Stream.of("GPS_LONGITUDE", "GPS_LATITUDE", "GPS_ALTITUDEVALEUR")
                .filter(key -> Objects.nonNull(csvPodEventLine.get(key)))
                .forEach(key -> {
                    if (csvPodEventLine.get(key).toString().isBlank()) {
                        convertedCsvPodEventLine.put(key, null);
                    } else {
                        convertedCsvPodEventLine.put(key, Double.valueOf((String) csvPodEventLine.get(key)));
                    }
                });
    }

    /**
     * Present date columns are parsed with the day/month/four-digit-year pattern, or set to null
     * when blank. A new formatter is built for each value, with the default lenient parsing.
     */
    private void parsingDateValues(Map<String, Object> csvPodEventLine, HashMap<String, Object> convertedCsvPodEventLine) {
        Stream.of("DATE_DER_MODIF_FTA", "DATE_DER_AUGMENT_PS", "DATE_DER_DIMINU_PS",
                        "DATE_COUP", "DATE_PREMIERE_POSE_LINKY")
                .filter(key -> Objects.nonNull(csvPodEventLine.get(key)))
                .forEach(key -> {
                    try {
                        if (csvPodEventLine.get(key).toString().isBlank()) {
                            convertedCsvPodEventLine.put(key, null);
                        } else {
                            convertedCsvPodEventLine.put(key, new SimpleDateFormat("dd/MM/yyyy").parse(csvPodEventLine.get(key).toString()));
                        }
                    } catch (ParseException e) {
                        // The unparsable text is not stored: the column is left empty.
                        convertedCsvPodEventLine.put(key, null);
                        executionResult.registerError("there was a csv file parsing error.");
                        logger.error("{} date conversion failed", csvPodEventLine.get(key),e);
                    }
                });

    }

    /**
     * These columns are not converted to numbers: a non-blank value is copied unchanged, and a
     * blank one becomes null so the copy loop in convertToType skips it.
     */
    private void parsingIntegerValues(Map<String, Object> csvPodEventLine, HashMap<String, Object> convertedCsvPodEventLine) {
        Stream.of("EVENT_ID", "PUISS_SOUSCRITE", "COEFF_LECTURE_COMPT", "NIV_OUVERT_COMPT",
                        "INTENSITE_DISJONCTEUR", "PUISS_RACCORD", "PUISS_LIM")
                .filter(key -> Objects.nonNull(csvPodEventLine.get(key)))
                .forEach(key -> {
                    if (csvPodEventLine.get(key).toString().isBlank()) {
                        convertedCsvPodEventLine.put(key, null);
                    } else {
                        convertedCsvPodEventLine.put(key, csvPodEventLine.get(key));
                    }
                });
    }
}
