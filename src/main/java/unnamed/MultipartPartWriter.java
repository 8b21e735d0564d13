/*
 * Stateless parameter handler that appends a multipart body part to the request being assembled.
 */
package unnamed;

import okhttp3.MultipartBody;

public final class MultipartPartWriter extends RequestParameterHandler {
    public static final MultipartPartWriter INSTANCE = new MultipartPartWriter();

    @Override
    public final void write(final RequestAssembler request, final Object value) {
        final MultipartBody.Part part = (MultipartBody.Part) value;
        // A null part is skipped, leaving the request unchanged.
        if (part != null) {
            request.multipartBuilder.c.add(part);
        }
    }
}
