package com.session.tasks

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile

/**
 * Records from an audio source into the output file. Uncompressed recording reads PCM through
 * AudioRecord and writes it as a WAV file (channelConfig and audioFormat are AudioRecord's, e.g.
 * mono and 16 bit); otherwise MediaRecorder writes AMR in a 3GP file.
 *
 * Call order: setOutputFile, prepare, start, stop, release.
 */
class AudioRecorderHelper(
    private val uncompressed: Boolean,
    private val audioSource: Int,
    private val sampleRate: Int,
    private val channelConfig: Int,
    private val audioFormat: Int
) {
    /**
     * Told the recorder's audio session when recording starts, and when it stops.
     */
    interface VisualizerCallback {
        fun setupVisualizer(sessionId: Int)
        fun stopVisualizer()
    }

    var visualizerCallback: VisualizerCallback? = null

    private var filePath: String? = null

    private var audioRecord: AudioRecord? = null
    private var mediaRecorder: MediaRecorder? = null
    private var file: RandomAccessFile? = null
    private var buffer = ByteArray(0)
    private var payloadSize = 0
    private var isRecording = false

    private val channels: Int
        get() = if (channelConfig == AudioFormat.CHANNEL_IN_STEREO || channelConfig == AudioFormat.CHANNEL_CONFIGURATION_STEREO) 2 else 1

    private val bitsPerSample: Int
        get() = if (audioFormat == AudioFormat.ENCODING_PCM_8BIT) 8 else 16

    // Each period's samples are read and appended to the file as they arrive.
    private val updateListener = object : AudioRecord.OnRecordPositionUpdateListener {
        override fun onPeriodicNotification(recorder: AudioRecord) {
            if (!isRecording) return
            val read = recorder.read(buffer, 0, buffer.size)
            if (read > 0) {
                try {
                    file?.write(buffer, 0, read)
                    payloadSize += read
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }

        override fun onMarkerReached(recorder: AudioRecord) {
        }
    }

    fun setOutputFile(path: String) {
        filePath = path
    }

    @Throws(IOException::class)
    fun prepare() {
        val path = filePath ?: throw IllegalStateException("No output file")
        if (uncompressed) {
            // One notification period is TIMER_INTERVAL ms of samples, e.g. 2646 frames at
            // 22050 Hz; the buffer holds at least one period and the platform minimum.
            val framePeriod = sampleRate * TIMER_INTERVAL / 1000
            var bufferSize = framePeriod * 2 * bitsPerSample * channels / 8
            val minSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat)
            if (minSize > bufferSize) bufferSize = minSize
            val record = AudioRecord(audioSource, sampleRate, channelConfig, audioFormat, bufferSize)
            if (record.state != AudioRecord.STATE_INITIALIZED) {
                record.release()
                throw IllegalStateException("AudioRecord is not initialized")
            }
            record.setRecordPositionUpdateListener(updateListener)
            record.setPositionNotificationPeriod(framePeriod)
            buffer = ByteArray(framePeriod * bitsPerSample * channels / 8)
            audioRecord = record

            val f = RandomAccessFile(path, "rw")
            try {
                f.setLength(0)
                // The sizes are written as 0 here and filled in by stop.
                writeWavHeader(f, 0)
            } catch (e: IOException) {
                f.close()
                throw e
            }
            file = f
            payloadSize = 0
        } else {
            val recorder = MediaRecorder()
            try {
                recorder.setAudioSource(audioSource)
                recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP)
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)
                recorder.setOutputFile(path)
                recorder.prepare()
            } catch (e: Exception) {
                recorder.release()
                throw e
            }
            mediaRecorder = recorder
        }
    }

    fun start() {
        val record = audioRecord
        if (record != null) {
            payloadSize = 0
            record.startRecording()
            isRecording = true
            // The first read starts the periodic notifications; its samples are written as the later ones are.
            updateListener.onPeriodicNotification(record)
            visualizerCallback?.setupVisualizer(record.audioSessionId)
        } else {
            mediaRecorder?.start()
            isRecording = true
        }
    }

    fun stop() {
        if (!isRecording) return
        isRecording = false
        val record = audioRecord
        if (record != null) {
            record.stop()
            file?.let {
                try {
                    writeWavHeader(it, payloadSize)
                    it.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                    try {
                        it.close()
                    } catch (ignored: IOException) {
                    }
                    // An incomplete file is removed, so the caller does not offer it for upload.
                    filePath?.let { path -> File(path).delete() }
                }
            }
            file = null
        } else {
            mediaRecorder?.stop()
        }
        visualizerCallback?.stopVisualizer()
    }

    fun release() {
        if (isRecording) {
            try {
                stop()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        audioRecord?.release()
        audioRecord = null
        mediaRecorder?.release()
        mediaRecorder = null
        try {
            file?.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        file = null
    }

    // The 44-byte RIFF/WAVE header of PCM data, little-endian.
    private fun writeWavHeader(f: RandomAccessFile, dataSize: Int) {
        val byteRate = sampleRate * channels * bitsPerSample / 8
        f.seek(0)
        f.writeBytes("RIFF")
        f.writeInt(Integer.reverseBytes(36 + dataSize))
        f.writeBytes("WAVE")
        f.writeBytes("fmt ")
        f.writeInt(Integer.reverseBytes(16))
        f.writeShort(java.lang.Short.reverseBytes(1.toShort()).toInt())
        f.writeShort(java.lang.Short.reverseBytes(channels.toShort()).toInt())
        f.writeInt(Integer.reverseBytes(sampleRate))
        f.writeInt(Integer.reverseBytes(byteRate))
        f.writeShort(java.lang.Short.reverseBytes((channels * bitsPerSample / 8).toShort()).toInt())
        f.writeShort(java.lang.Short.reverseBytes(bitsPerSample.toShort()).toInt())
        f.writeBytes("data")
        f.writeInt(Integer.reverseBytes(dataSize))
        f.seek(f.length())
    }

    companion object {
        private const val TIMER_INTERVAL = 120
    }
}
