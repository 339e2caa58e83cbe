function () {
    var last = '';
    setInterval(function () {
        var text = '';
        var found = document.querySelectorAll('#translation');
        for (var i = 0; i < found.length; i++) {
            text += found[i].textContent.trim();
        }
        if (text.length > 0 && text != last) {
            last = text;
            location.href = 'dbevent://onLoaded&' + encodeURIComponent(text);
        }
    }, 500);
}
