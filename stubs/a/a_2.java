// Stand-in for the Instabug SDK callback type that restapi/g names as a.a_2 (top-level package
// a): told the error text of a failed request.
package a;

public interface a_2 {
    void a(String error);
}
