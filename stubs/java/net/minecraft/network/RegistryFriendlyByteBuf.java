// Stand-in for the game: the packet buffer, writing real bytes in the game's layouts.
package net.minecraft.network;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import net.minecraft.resources.ResourceLocation;

public final class RegistryFriendlyByteBuf {
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private byte[] readable = new byte[0];
    private int readerIndex;

    public void writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            written.write(value & 0x7F | 0x80);
            value >>>= 7;
        }
        written.write(value);
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) {
                throw new IllegalStateException("VarInt too big");
            }
            byte next = readByte();
            value |= (next & 0x7F) << shift;
            if ((next & 0x80) == 0) {
                return value;
            }
        }
    }

    public void writeUtf(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        written.writeBytes(bytes);
    }

    public String readUtf() {
        // The game caps strings at 32767 characters and rejects longer ones on both write and
        // read; no limit is checked here.
        int length = readVarInt();
        if (readerIndex + length > bytes().length) {
            throw new IndexOutOfBoundsException("String of " + length + " bytes past the end of the buffer");
        }
        String text = new String(readable, readerIndex, length, StandardCharsets.UTF_8);
        readerIndex += length;
        return text;
    }

    public void writeResourceLocation(ResourceLocation id) {
        writeUtf(id.toString());
    }

    public ResourceLocation readResourceLocation() {
        return ResourceLocation.parse(readUtf());
    }

    public void writeBoolean(boolean value) {
        written.write(value ? 1 : 0);
    }

    public boolean readBoolean() {
        return readByte() != 0;
    }

    private byte readByte() {
        if (readerIndex >= bytes().length) {
            throw new IndexOutOfBoundsException("Read past the end of the buffer");
        }
        return readable[readerIndex++];
    }

    private byte[] bytes() {
        if (readable.length != written.size()) {
            readable = written.toByteArray();
        }
        return readable;
    }
}
