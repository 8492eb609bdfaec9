package com.amazonaws.mobileconnectors.kinesis.kinesisrecorder;

import com.amazonaws.AmazonClientException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;

/**
 * Stand-in for the AWS Kinesis Firehose recorder (not served): saveRecord keeps each record on
 * disk, one file per stream under the given directory; submitAllRecords posts each stream's records
 * as a Firehose PutRecordBatch request to {@link #endpoint} (a setting, localhost in runs) and
 * deletes them once accepted. A failed submit throws AmazonClientException and keeps the records.
 */
public class KinesisFirehoseRecorder {
    /** The Firehose endpoint records are submitted to; read from the system property kinesis.endpoint. */
    public static String endpoint = System.getProperty("kinesis.endpoint", "http://127.0.0.1:4573/");

    private final File directory;

    public KinesisFirehoseRecorder(File directory) {
        this.directory = new File(directory, "kinesis_firehose_records");
        this.directory.mkdirs();
    }

    public synchronized void saveRecord(String data, String streamName) {
        try (FileWriter out = new FileWriter(new File(directory, streamName), true)) {
            out.write(Base64.getEncoder().encodeToString(data.getBytes(StandardCharsets.UTF_8)) + "\n");
        } catch (IOException e) {
            throw new AmazonClientException("Could not save the record", e);
        }
    }

    public synchronized void submitAllRecords() {
        File[] streams = directory.listFiles();
        if (streams == null)
            return;
        for (File stream : streams) {
            try {
                List<String> lines = Files.readAllLines(stream.toPath());
                JSONArray records = new JSONArray();
                for (String line : lines)
                    records.put(new JSONObject().put("Data", line));
                byte[] body = new JSONObject().put("DeliveryStreamName", stream.getName())
                        .put("Records", records).toString().getBytes(StandardCharsets.UTF_8);
                // Sent unsigned, with no credentials or region, whereas the SDK's recorder signs
                // each Firehose request with AWS Signature Version 4.
                HttpURLConnection connection = (HttpURLConnection) new URL(endpoint).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-amz-json-1.1");
                connection.setRequestProperty("X-Amz-Target", "Firehose_20150804.PutRecordBatch");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
                int status = connection.getResponseCode();
                connection.disconnect();
                // Any 200 here counts as every record accepted, though PutRecordBatch can answer
                // 200 with a FailedPutCount above zero for records Firehose refused.
                if (status != HttpURLConnection.HTTP_OK)
                    throw new AmazonClientException("Firehose answered " + status);
                stream.delete();
            } catch (IOException | JSONException e) {
                throw new AmazonClientException("Could not submit the records", e);
            }
        }
    }
}
