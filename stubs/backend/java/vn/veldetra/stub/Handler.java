// Backend stand-in (for the app's unreachable servers): what a route runs for a request.
package vn.veldetra.stub;

public interface Handler {
    Reply handle(Req r) throws Exception;
}
