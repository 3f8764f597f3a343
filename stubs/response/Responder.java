// Stand-in for a Play services result responder.
package response;

public interface Responder {
    void respond(Object result);
}
